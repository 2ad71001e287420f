/*
 * The start: `mvn -q test -Dtest=AppStart` runs the store server stand-in on 127.0.0.1 and the app
 * under Robolectric as Android would: MyApplication, the launcher (the disclaimer), agree, the
 * splash, the main grid. It prints what each screen shows.
 */
package stub.store;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yby.store.v12.star.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StoreServer server = AppRun.startServer("127.0.0.1");
        System.out.println("store server: " + server.base());
        Activity disclaimer = AppRun.launch();
        System.out.println("== " + disclaimer.getClass().getSimpleName());
        System.out.println(((TextView) disclaimer.findViewById(R.id.tv_disclaimer_content)).getText());
        Activity main = AppRun.agree(disclaimer);
        if (main == null) {
            System.out.println("splash says: " + ShadowToast.getTextOfLatestToast());
            server.stop();
            return;
        }
        System.out.println("== " + main.getClass().getSimpleName());
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            TextView status = (TextView) item.findViewById(R.id.textView_installstatus);
            System.out.println(((TextView) item.findViewById(R.id.textView_appname)).getText() + "  "
                    + ((TextView) item.findViewById(R.id.textView_ver)).getText()
                    + (status.getVisibility() == View.VISIBLE ? "  " + status.getText() : ""));
        }
        server.stop();
    }
}
