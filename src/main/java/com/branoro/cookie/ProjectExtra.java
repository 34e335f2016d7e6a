/*
 * Lazily created shared holder for two strings from the login client: the login content as JSON,
 * set by NetWork, and the raw response headers, set by SUCNetWork's interceptor.
 */
package com.branoro.cookie;

public class ProjectExtra {
  private static ProjectExtra sInstance;
  // cookie 数据
  private String sucContent;
  /**
   * Header text of the latest response through the login client, overwritten on each response.
   */
  private String extra;
  private ProjectExtra(){}

  public static ProjectExtra getInstance(){
    if(sInstance == null){
      sInstance = new ProjectExtra();
    }
    return sInstance;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public String getSucContent() {
    return sucContent;
  }

  public void setSucContent(String sucContent) {
    this.sucContent = sucContent;
  }
}
