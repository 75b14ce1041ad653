/*
 * Exercises AuthRepository under Robolectric against the shop server that TestServer starts: login
 * and registration errors, paging a collection, saving addresses with a single default, and a
 * checkout paid on its web page that then appears as an order. Each helper wraps the callback so
 * that success and error both end up in TestServer.answer, with errors prefixed by "error: ", and
 * then blocks in next(). Every repository call is therefore finished before its assertion runs.
 */
package shop.client.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.CartUtils;
import com.soltelio.impressionidugoni.CC.SessionUtils;
import com.soltelio.impressionidugoni.Data.Address;
import com.soltelio.impressionidugoni.Data.Cart;
import com.soltelio.impressionidugoni.Data.CartItems;
import com.soltelio.impressionidugoni.Data.Order;
import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import lib.shop.app.api.callbacks.AddressCallback;
import shop.client.core.api.callbacks.OrdersCallback;
import shop.client.core.api.callbacks.ProductsCallback;
import shop.client.data.api.callback.ProductCallback;

@RunWith(RobolectricTestRunner.class)
public class AuthRepositoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestServer shop = new TestServer();

    private Object login(String email, String password) {
        AuthRepository.login(app, app, new AuthRepository.AuthCallback() {
            public void onAuthSuccess(String token) { TestServer.answer(token); }
            public void onAuthError(String error) { TestServer.answer("error: " + error); }
        }, email, password);
        return TestServer.next();
    }

    private Object register(String email) {
        AuthRepository.register(app, app, new AuthRepository.RegisterCallback() {
            public void onRegisterSuccess() { TestServer.answer("registered"); }
            public void onRegisterError(String error) { TestServer.answer("error: " + error); }
        }, email, "Segreta1", "Anna", "Bianchi");
        return TestServer.next();
    }

    private Object page(long collection, String cursor) {
        AuthRepository.loadProducts(app, app, new ProductsCallback() {
            // A null product list means no page is left and is reported as "end"; otherwise the
            // products and the next cursor come back as a two-element array.
            public void onProductsLoaded(ArrayList<Product> products, String next) { TestServer.answer(products == null ? "end" : new Object[]{products, next}); }
            public void onError(String error) { TestServer.answer("error: " + error); }
        }, collection, 20, cursor);
        return TestServer.next();
    }

    @Test
    public void loginAndRegistrationAnswerTheShopsChecks() {
        // Mario signs in with Password123 in the other tests, so this rejection shows that the
        // password is compared case-sensitively.
        assertEquals("error: Email o password non corretti", login("mario.rossi@example.com", "password123"));
        assertEquals("registered", register("anna.bianchi@example.com"));
        // The same address with different capitals is refused, so existing emails are matched
        // ignoring case.
        assertEquals("error: Questa email è già registrata", register("Anna.Bianchi@example.com"));

        Cart anna = TestServer.signIn("anna.bianchi@example.com", "Segreta1");
        assertEquals("Anna Bianchi", anna.getName());
        assertTrue(anna.getAddresses().isEmpty());

        // A token the shop does not know ends the session at the next start
        AppUtils.saveToken(app, "sconosciuto");
        SessionUtils.initialize(app, app);
        // The token is checked while the main looper is idled, so the test polls until the
        // logged-in flag clears and then expects the stored customer gone as well.
        TestServer.await(() -> !AppUtils.isLoggedIn(app));
        assertNull(AppUtils.getCart(app));
        assertTrue(AppUtils.needsLogin(app));
    }

    @Test
    public void collectionIsPagedToItsEnd() {
        // Collection 3 holds 23 products at 20 a page: the first page is full, the second has 3
        // ending with Cartolina 23, and the cursor after that gives no list.
        Object[] first = (Object[]) page(3, null);
        assertEquals(20, ((ArrayList<?>) first[0]).size());
        Object[] second = (Object[]) page(3, (String) first[1]);
        assertEquals(3, ((ArrayList<?>) second[0]).size());
        assertEquals("Cartolina 23", ((Product) ((ArrayList<?>) second[0]).get(2)).getName());
        assertEquals("end", page(3, (String) second[1]));
    }

    @Test
    public void addressesKeepOneDefault() {
        Cart mario = TestServer.signIn("mario.rossi@example.com", "Password123");
        assertEquals(2, mario.getAddresses().size());
        AddressCallback saved = new AddressCallback() {
            public void onAddressSaved(Address address) { TestServer.answer(address); }
            public void onError(String error) { TestServer.answer("error: " + error); }
        };
        AuthRepository.addAddress(app, app, "Mario", "Rossi", "030 123456", null, null, "Bergamo", "BG",
                "Via XX Settembre 3", "", null, "Bergamo", "24122", saved);
        Address added = (Address) TestServer.next();
        assertEquals("BG", added.getProvinceId());
        // Three addresses are stored, and after the new one is saved as default exactly one is
        // default, so saveAddressLocally must clear the flag on the other two.
        AppUtils.addAddress(app, added);
        added.setDefault(true);
        AppUtils.saveAddressLocally(app, added);
        int defaults = 0;
        for (Address a : AppUtils.getCart(app).getAddresses()) defaults += a.isDefault() ? 1 : 0;
        assertEquals(3, AppUtils.getCart(app).getAddresses().size());
        assertEquals(1, defaults);

        // A token the server never issued makes the update fail with the session-expired message.
        AppUtils.saveToken(app, "scaduto");
        AuthRepository.updateAddress(app, app, added.getId(), "Mario", "Rossi", "030 123456", null, null, "Bergamo", "BG",
                "Via XX Settembre 4", "", null, "Bergamo", "24122", saved);
        assertEquals("error: Sessione scaduta, accedi di nuovo", TestServer.next());
    }

    @Test
    public void checkoutIsPaidOnItsWebPageAndBecomesAnOrder() throws Exception {
        Cart mario = TestServer.signIn("mario.rossi@example.com", "Password123");
        AuthRepository.loadProduct(app, app, 102, new ProductCallback() {
            public void onProductLoaded(Product product) { TestServer.answer(product); }
            public void onProductError(String error) { TestServer.answer("error: " + error); }
        }, null);
        Product shirt = (Product) TestServer.next();
        assertEquals(3, shirt.getOptionGroups().size());
        CartUtils.clearCart(app, app);
        CartUtils.addToCart(app, app, shirt, shirt.getVariants().get(0));
        CartUtils.addToCart(app, app, shirt, shirt.getVariants().get(1));
        // Adding variant 0 a second time raises its quantity instead of adding a line: two lines,
        // three pieces.
        CartUtils.addToCart(app, app, shirt, shirt.getVariants().get(0));
        CartItems cart = CartUtils.getCartItems(app);
        assertEquals(2, cart.getItems().size());
        assertEquals(3, CartUtils.getCartCount(app));

        AuthRepository.checkout(app, app, new AuthRepository.CheckoutListener() {
            public void onCheckoutReady(String id, String url) { TestServer.answer(url); }
            public void onCheckoutError(String error) { TestServer.answer("error: " + error); }
        }, cart, mario.getAddresses().get(0), "Citofono Rossi");
        String url = (String) TestServer.next();
        assertTrue(url, url.startsWith(System.getProperty("storefront.url").replace("/api/graphql", "/checkouts/")));
        // The page total of 70,00 € is the figure that the order total must match further down.
        assertTrue(get(url).contains("Totale: 70,00 €"));
        HttpURLConnection pay = (HttpURLConnection) new URL(url + "/pay").openConnection();
        // HttpURLConnection follows the redirect after /pay, so getURL then gives the final
        // address, which must be the thank_you page.
        assertTrue(new Scanner(pay.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("confermato"));
        assertTrue(pay.getURL().toString().contains("thank_you"));

        AuthRepository.loadOrders(app, app, new OrdersCallback() {
            public void onOrdersLoaded(ArrayList<Order> orders) { TestServer.answer(orders); }
            public void onOrdersError(String error) { TestServer.answer("error: " + error); }
        });
        // Element 0 must be the order just paid: total 70.0 and a first line with quantity 2,
        // which is variant 0 added twice.
        Order order = ((ArrayList<Order>) TestServer.next()).get(0);
        assertEquals(70.0, order.getTotal(), 0.001);
        assertEquals(2, order.getItems().get(0).getQuantity());
        assertFalse(order.getItems().get(1).getProduct().getTitle().isEmpty());
    }

    private static String get(String url) throws Exception {
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // body as one token.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
