package tmpdbg;
import com.ralvenia.sdk.decoder.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class HisDbgTest {
    @Test public void t() {
        Tag t = new StandardDecoder().parse("SMSTO:+33123456:Hello", Tag.BarcodeType.QRCODE);
        System.out.println("DBG tag=" + t + " " + (t==null?"":t.getContentType()+" "+t.getBarcodeType()));
        System.out.println("DBG type=" + Tag.BarcodeType.getFromString("qr"));
    }
}
