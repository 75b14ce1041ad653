/*
 * Checks the customer's order history screen and the per-order product screen, with a TestServer
 * rule running around each test. The list helper polls until the RecyclerView has its adapter,
 * then measures and lays it out at a fixed size so rows exist as child views for the text helper
 * to read. One test signs in a customer who has orders and follows a row into the order's detail
 * screen. The other registers a fresh customer to see the empty state, then clears user data to
 * see the screen close.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.R;
import com.soltelio.impressionidugoni.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import shop.client.core.api.AuthRepository;

@RunWith(RobolectricTestRunner.class)
public class Act_ordersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestServer shop = new TestServer();

    /** The list's rows, laid out, once its adapter is set. */
    private RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // The adapter is attached only after the orders arrive, so the helper polls for it before
        // touching the rows.
        TestServer.await(() -> list.getAdapter() != null);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its visible rows as
        // children, so getChildAt(0) in the tests returns the first row rather than null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void customerSeesOrdersNewestFirstAndOpensOneOfThem() {
        TestServer.signIn("mario.rossi@example.com", "Password123");
        Act_orders orders = Robolectric.setupActivity(Act_orders.class);
        RecyclerView list = list(orders, R.id.orders_rview);

        // Two orders come back, and row 0 is number 1002, the newer one, so the list runs newest
        // first. With rows present, the empty-state label is GONE.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, orders.findViewById(R.id.orders_txt_no_elements).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("Ordine #1002", text(row, R.id.item_order_txt_number));
        assertEquals("20/05/2024", text(row, R.id.item_order_txt_date));
        // The formatted amount may separate the number and the euro sign with a non-breaking
        // space; turning it into a plain space lets the expected text be written with an ordinary
        // space.
        assertEquals("34,50 €", text(row, R.id.item_order_txt_total).replace('\u00a0', ' '));
        assertEquals("In lavorazione", text(row, R.id.item_order_txt_status));
        assertEquals("Spedito", text(list.getChildAt(1), R.id.item_order_txt_status));

        // A row click starts the detail screen. That intent is handed to buildActivity so the
        // detail screen gets the extras the list put in, which drive the order-number header
        // checked next.
        row.performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        Act_order_products products = Robolectric.buildActivity(Act_order_products.class, intent).setup().get();
        assertEquals("Ordine #1002", ((TextView) products.findViewById(R.id.order_products_txt_number)).getText().toString());
        list = list(products, R.id.order_products_rview);
        assertEquals(2, list.getAdapter().getItemCount());
        row = list.getChildAt(1);
        assertEquals("Maglietta Logo", text(row, R.id.item_order_product_txt_name));
        assertEquals("S / Bianco / Corta", text(row, R.id.item_order_product_txt_variant));
        assertEquals("Quantità: 1", text(row, R.id.item_order_product_txt_quantity));
        assertEquals("22,00 €", text(row, R.id.item_order_product_txt_price).replace('\u00a0', ' '));
    }

    @Test
    public void newCustomerSeesEmptyLabelAndWithoutCustomerTheScreenCloses() {
        // register answers through its callback. Both branches pass their outcome to
        // TestServer.answer and TestServer.next reads it back, so a failure shows up as the error
        // text instead of "ok".
        AuthRepository.register(app, app, new AuthRepository.RegisterCallback() {
            public void onRegisterSuccess() { TestServer.answer("ok"); }
            public void onRegisterError(String error) { TestServer.answer(error); }
        }, "anna.bianchi@example.com", "Segreta1", "Anna", "Bianchi");
        assertEquals("ok", TestServer.next());
        TestServer.signIn("anna.bianchi@example.com", "Segreta1");
        Act_orders orders = Robolectric.setupActivity(Act_orders.class);
        assertEquals(0, list(orders, R.id.orders_rview).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.orders_txt_no_elements).getVisibility());

        // With user data cleared there is no signed-in customer, and the orders screen finishes
        // itself during setup instead of loading anything.
        AppUtils.clearUserData(app);
        assertTrue(Robolectric.setupActivity(Act_orders.class).isFinishing());
    }
}
