package dalravex.cardrec;

/**
 * One field read from a card: its keyword (such as 姓名), text and place ("left,top,right,bottom").
 */
public class RecoItem {
    public String KeyWord;
    public String OCRText;
    public String rect;
}
