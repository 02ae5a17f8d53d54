/*
 * A product row inflated from item_product that shows a price and a name and runs the supplied
 * Runnable when its purchase button is tapped. The product id is kept for callers and is not read
 * here.
 */
package io.seltatra.snail.android_snail.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.seltatra.snail.android_snail.R;

public class ProductItemView extends LinearLayout implements View.OnClickListener {
    public Runnable click;
    public TextView priceView;
    public TextView nameView;
    public String productId;
    public Button purchaseButton;

    public ProductItemView(Context context, String price, String name, String productId, Runnable onPurchase) {
        super(context);
        inflate(context, R.layout.item_product, this);
        this.productId = productId;
        priceView = (TextView) findViewById(R.id.price);
        nameView = (TextView) findViewById(R.id.name);
        purchaseButton = (Button) findViewById(R.id.purchaseButton);

        click = onPurchase;
        // Only the button is wired, so taps elsewhere on the row do nothing.
        purchaseButton.setOnClickListener(this);

        priceView.setText(price);
        nameView.setText(name);
    }

    @Override
    public void onClick(View view) {
        click.run();
    }
}
