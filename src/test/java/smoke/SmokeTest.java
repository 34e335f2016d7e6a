/*
 * Checks that Robolectric can build and start an AppCompatActivity and that the app's resources
 * load, reading app_name as "Connect".
 */
package smoke;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void runs() {
    android.app.Activity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
    assertNotNull(a);
    assertEquals("Connect", a.getString(com.branoro.ccs.R.string.app_name));
  }
}
