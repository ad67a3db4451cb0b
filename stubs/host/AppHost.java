/*
 * Stand-in for the device: builds the app's launcher activity, IndexActivity, under Robolectric
 * against the backend named by -Dcarsearch.server, waits for the search form and prints what it
 * holds. Run: mvn -B test -Dtest=AppHost -Dcarsearch.server=http://127.0.0.1:8080
 */
package host;

import android.widget.Button;

import com.lormevan.oyoapp.AppTestBase;
import com.lormevan.oyoapp.IndexActivity;
import com.lormevan.oyoapp.R;
import com.lormevan.data.GenericTO;
import com.lormevan.utils.QuickSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        final IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        AppTestBase.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Button search = activity.findViewById(R.id.searchButton);
                return search != null && search.isEnabled() && search.getText().length() > 0;
            }
        });
        QuickSearch qs = activity.getQuickSearch();
        System.out.println("Country:  " + ((Button) activity.findViewById(R.id.countryButton)).getText());
        System.out.println("Makes:    " + names(qs.getMakes()));
        System.out.println("Body:     " + names(qs.getBodytypes()));
        System.out.println("Fuel:     " + names(qs.getFueltypes()));
        System.out.println("Search:   " + ((Button) activity.findViewById(R.id.searchButton)).getText());
    }

    private static String names(List<GenericTO> list) {
        StringBuilder s = new StringBuilder();
        for (GenericTO to : list) {
            // An entry with an empty count prints bare, others as name (count), and each ends with
            // a comma, so two entries print like "Sedan (12), Coupe, ".
            s.append(to.getDisplay()).append(to.getDisplayCount().isEmpty() ? "" : " (" + to.getDisplayCount() + ")").append(", ");
        }
        return s.toString();
    }
}
