// Stand-in for the store's in-app billing helper (Cafe Bazaar): binds to no store service. Setup
// always succeeds; a purchase opens the stand-in's own purchase screen, which takes no payment.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        activity.startActivityForResult(new Intent(activity, PurchaseActivity.class), requestCode);
    }
}
