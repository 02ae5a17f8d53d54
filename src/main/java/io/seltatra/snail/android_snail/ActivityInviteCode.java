package io.seltatra.snail.android_snail;

import android.content.Intent;
import android.os.Bundle;

/**
 * Promo code web page, shown by SnailWebview. The caller's Bundle extra "bundle" holds "url" and
 * "IdSkString"; the page loaded is url + IdSkString.
 */
public class ActivityInviteCode extends SnailWebview {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = new Bundle(getIntent().getBundleExtra("bundle"));
        bundle.putString("url", bundle.getString("url") + bundle.getString("IdSkString"));
        setIntent(new Intent(getIntent()).putExtra("bundle", bundle));
        super.onCreate(savedInstanceState);
    }
}
