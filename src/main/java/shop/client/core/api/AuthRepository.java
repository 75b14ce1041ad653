/*
 * Routes every shop call through the private post helper. Each public method builds a GraphQL
 * document and a variables object with json. It also supplies an Answer that turns the single
 * result field into model objects, and a Failure that forwards a message. post reads the endpoint
 * and access token on the caller's thread, then does the HTTP exchange on a new thread, so
 * callbacks must switch to the main thread before touching views. Customer calls read the stored
 * token through AppUtils on every call, and address ids are sent as the global ids addressId
 * builds.
 */
package shop.client.core.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.soltelio.impressionidugoni.CC.AppManager;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.Data.Address;
import com.soltelio.impressionidugoni.Data.Cart;
import com.soltelio.impressionidugoni.Data.CartItems;
import com.soltelio.impressionidugoni.Data.Category;
import com.soltelio.impressionidugoni.Data.Order;
import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.Data.entries.CartItem;
import com.soltelio.impressionidugoni.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

import lib.core.app.network.listeners.AuthListener;
import lib.shop.app.api.callbacks.AddressCallback;
import shop.client.core.api.callbacks.OrdersCallback;
import shop.client.core.api.callbacks.ProductsCallback;
import shop.client.data.api.callback.ProductCallback;

/**
 * The shop's Storefront API. Each call POSTs a GraphQL document with its variables on a
 * background thread and answers its callback on that thread. The signed-in customer's calls use
 * the stored customer access token; errors the shop returns reach the callback as messages.
 */
public class AuthRepository {

    /**
     * Login outcome: the new customer access token, or the shop's error text.
     */
    public interface AuthCallback {
        void onAuthSuccess(String token);

        void onAuthError(String errorMessage);
    }

    public interface RegisterCallback {
        void onRegisterSuccess();

        void onRegisterError(String errorMessage);
    }

    /**
     * Receives the id of the created cart and the URL of its checkout page.
     */
    public interface CheckoutListener {
        void onCheckoutReady(String id, String url);

        void onCheckoutError(String error);
    }

    /**
     * A collection asked for by id. A failed request is only logged.
     */
    public interface CategoryCallback {
        void onCategory(@NonNull Category category);
    }

    public interface CategoriesCallback {
        void onCategoriesLoaded(ArrayList<Category> categories);

        void onError(String error);
    }

    /**
     * For calls whose success carries no data.
     */
    public interface ActionCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Receives the operation's result object. A JSONException thrown while reading it is caught by
     * post and turned into the retry message on the Failure.
     */
    private interface Answer {
        void on(JSONObject result) throws JSONException;
    }

    /**
     * Receives either the shop's first error message or the localized retry text.
     */
    private interface Failure {
        void on(String message);
    }

    private static final String TAG = "AuthRepository";
    private static final String GID = "gid://shopify/";
    /**
     * Appended to customer mutations so that post finds their customerUserErrors array in the
     * result.
     */
    private static final String ERRORS = " customerUserErrors{code field message}";
    /**
     * The address fields the Address model is built from, shared by the customer query and the
     * address mutations.
     */
    private static final String ADDRESS = "id firstName lastName address1 address2 city provinceCode zip phone";
    /**
     * The product selection the Product constructor reads; at most 20 images and 100 variants per
     * product are fetched.
     */
    private static final String PRODUCT = "id title descriptionHtml isGiftCard options{name values}"
            + " images(first:20){nodes{id url}} variants(first:100){nodes{id title availableForSale"
            + " price{amount} compareAtPrice{amount} image{id} selectedOptions{value}}}";
    /**
     * Supplies the mutation's result selection, then two closing braces that end the mutation
     * field and the whole operation.
     */
    private static final String ADDRESS_ANSWER = "{customerAddress{" + ADDRESS + "}" + ERRORS + "}}";

    public static void login(Context context, Application application, AuthCallback callback, String email, String password) {
        // Bad credentials come back as customerUserErrors and reach onAuthError. This method does
        // not store the token it returns.
        post(context, "mutation Login($input:CustomerAccessTokenCreateInput!){customerAccessTokenCreate(input:$input)"
                        + "{customerAccessToken{accessToken}" + ERRORS + "}}",
                json("input", json("email", email, "password", password)),
                r -> callback.onAuthSuccess(r.getJSONObject("customerAccessToken").getString("accessToken")),
                callback::onAuthError);
    }

    /**
     * The signed-in customer with addresses and default address; null when the shop knows no
     * customer for the stored token.
     */
    public static void fetchUserData(Context context, Application application, AuthListener listener) {
        // A customer that is null comes through post as an empty object, and the length check
        // turns that into a null Cart for the listener.
        post(context, "query Customer($token:String!){customer(customerAccessToken:$token){firstName lastName email"
                        + " defaultAddress{id} addresses(first:100){nodes{" + ADDRESS + "}}}}",
                json("token", AppUtils.getToken(context)),
                r -> listener.onLoginSuccess(r.length() == 0 ? null : new Cart(r)),
                listener::onLoginError);
    }

    public static void register(Context context, Application application, RegisterCallback callback,
                                String email, String password, String firstName, String lastName) {
        // Success passes nothing on; the created customer's id is requested but not read.
        post(context, "mutation Register($input:CustomerCreateInput!){customerCreate(input:$input){customer{id}" + ERRORS + "}}",
                json("input", json("email", email, "password", password, "firstName", firstName, "lastName", lastName)),
                r -> callback.onRegisterSuccess(),
                callback::onRegisterError);
    }

    /**
     * The signed-in customer's orders, newest first.
     */
    public static void loadOrders(Context context, Application application, OrdersCallback callback) {
        // reverse:true gives newest first; at most 100 orders are fetched, with up to 100 lines
        // each.
        post(context, "query Orders($token:String!){customer(customerAccessToken:$token){orders(first:100,reverse:true)"
                        + "{nodes{orderNumber processedAt fulfillmentStatus totalPrice{amount} lineItems(first:100){nodes{quantity"
                        + " variant{id product{" + PRODUCT + "}}}}}}}}",
                json("token", AppUtils.getToken(context)),
                r -> {
                    // The result here is the customer object, so its orders sit under
                    // orders.nodes.
                    JSONArray nodes = r.getJSONObject("orders").getJSONArray("nodes");
                    ArrayList<Order> orders = new ArrayList<>();
                    for (int i = 0; i < nodes.length(); i++) {
                        orders.add(new Order(nodes.getJSONObject(i)));
                    }
                    callback.onOrdersLoaded(orders);
                },
                callback::onOrdersError);
    }

    /**
     * A page of a collection's products after the cursor (null: the first page), with the cursor
     * of its end; null products when there are no more.
     */
    public static void loadProducts(Context context, Application application, ProductsCallback callback,
                                    long collectionId, int pageSize, String cursor) {
        // Turns the numeric collection id into a global id; a null cursor is left out by json,
        // which asks for the first page.
        post(context, "query Products($id:ID!,$first:Int!,$after:String){collection(id:$id){products(first:$first,after:$after)"
                        + "{pageInfo{endCursor} nodes{" + PRODUCT + "}}}}",
                json("id", GID + "Collection/" + collectionId, "first", pageSize, "after", cursor),
                r -> {
                    JSONObject page = r.getJSONObject("products");
                    JSONArray nodes = page.getJSONArray("nodes");
                    ArrayList<Product> products = new ArrayList<>();
                    for (int i = 0; i < nodes.length(); i++) {
                        products.add(new Product(nodes.getJSONObject(i)));
                    }
                    // Only an empty page ends paging. For example, 45 products in pages of 20
                    // arrive as 20, 20 and 5, each with a cursor, and a fourth call then answers
                    // (null, null).
                    if (products.isEmpty()) {
                        callback.onProductsLoaded(null, null);
                    } else {
                        callback.onProductsLoaded(products, page.getJSONObject("pageInfo").getString("endCursor"));
                    }
                },
                callback::onError);
    }

    /**
     * One product by its number, with the prices of the given country (null: the shop's own).
     */
    public static void loadProduct(Context context, Application application, long productId, ProductCallback callback, String country) {
        // A null country is left out of the variables, so @inContext gets no country value.
        post(context, "query Product($id:ID!,$country:CountryCode) @inContext(country:$country){product(id:$id){" + PRODUCT + "}}",
                json("id", GID + "Product/" + productId, "country", country),
                r -> callback.onProductLoaded(new Product(r)),
                callback::onProductError);
    }

    public static void fetchCategory(Context context, String id, CategoryCallback callback) {
        // Aliases id as resourceId so the result has the same keys as a menu item, letting one
        // Category constructor read both. A failure never reaches the callback.
        post(context, "query Collection($id:ID!){collection(id:$id){resourceId:id title}}",
                json("id", GID + "Collection/" + id),
                r -> callback.onCategory(new Category(r)),
                message -> Log.w(TAG, "collection " + id + ": " + message));
    }

    /**
     * The shop's categories, as its main menu lists them with their subcategories.
     */
    public static void loadCategories(Context context, CategoriesCallback callback) {
        // The menu is addressed by its handle and needs no variables; two levels of items are
        // fetched, and each top-level item becomes a Category.
        post(context, "query Menu{menu(handle:\"main-menu\"){items{title resourceId items{title resourceId}}}}",
                new JSONObject(),
                r -> {
                    JSONArray items = r.getJSONArray("items");
                    ArrayList<Category> categories = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        categories.add(new Category(items.getJSONObject(i)));
                    }
                    callback.onCategoriesLoaded(categories);
                },
                callback::onError);
    }

    /**
     * Adds an address to the signed-in customer. The Storefront input takes the province by its
     * code and the country by its name, so provinceName and countryCode are not sent.
     */
    public static void addAddress(Context context, Application application, String firstName, String lastName, String phone,
                                  String company, String country, String provinceName, String provinceCode,
                                  String address1, String address2, String countryCode, String city, String zip,
                                  AddressCallback callback) {
        // The saved address is built from the shop's answer, not from the arguments.
        post(context, "mutation AddAddress($token:String!,$address:MailingAddressInput!)"
                        + "{customerAddressCreate(customerAccessToken:$token,address:$address)" + ADDRESS_ANSWER,
                json("token", AppUtils.getToken(context), "address",
                        address(firstName, lastName, phone, company, country, provinceCode, address1, address2, city, zip)),
                r -> callback.onAddressSaved(new Address(r.getJSONObject("customerAddress"), false)),
                callback::onError);
    }

    /**
     * Changes one of the signed-in customer's addresses; the arguments are addAddress's.
     */
    public static void updateAddress(Context context, Application application, long id, String firstName, String lastName,
                                     String phone, String company, String country, String provinceName, String provinceCode,
                                     String address1, String address2, String countryCode, String city, String zip,
                                     AddressCallback callback) {
        // The numeric address id is sent as the global id addressId builds.
        post(context, "mutation UpdateAddress($token:String!,$id:ID!,$address:MailingAddressInput!)"
                        + "{customerAddressUpdate(customerAccessToken:$token,id:$id,address:$address)" + ADDRESS_ANSWER,
                json("token", AppUtils.getToken(context), "id", addressId(id), "address",
                        address(firstName, lastName, phone, company, country, provinceCode, address1, address2, city, zip)),
                r -> callback.onAddressSaved(new Address(r.getJSONObject("customerAddress"), false)),
                callback::onError);
    }

    public static void deleteAddress(Context context, long id, ActionCallback callback) {
        // deletedCustomerAddressId is requested but not read; success carries nothing.
        post(context, "mutation DeleteAddress($token:String!,$id:ID!){customerAddressDelete(customerAccessToken:$token,id:$id)"
                        + "{deletedCustomerAddressId" + ERRORS + "}}",
                json("token", AppUtils.getToken(context), "id", addressId(id)),
                r -> callback.onSuccess(),
                callback::onError);
    }

    /**
     * Makes the address the default one. Nobody waits for the answer: the outcome is logged.
     */
    public static void setDefaultAddress(Context context, Application application, long id) {
        post(context, "mutation SetDefaultAddress($token:String!,$id:ID!)"
                        + "{customerDefaultAddressUpdate(customerAccessToken:$token,addressId:$id){customer{id}" + ERRORS + "}}",
                json("token", AppUtils.getToken(context), "id", addressId(id)),
                r -> Log.i(TAG, "default address " + id),
                message -> Log.w(TAG, "default address " + id + ": " + message));
    }

    /**
     * Asks the shop to email the customer a link to choose a new password.
     */
    public static void recoverPassword(Context context, String email, ActionCallback callback) {
        // The mutation selects only customerUserErrors, so an answer without errors means the
        // request was accepted.
        post(context, "mutation Recover($email:String!){customerRecover(email:$email){" + ERRORS + "}}",
                json("email", email),
                r -> callback.onSuccess(),
                callback::onError);
    }

    /**
     * Creates the signed-in customer's checkout of the cart lines, shipped to the address, with
     * the note; answers its id and the web page that takes the payment.
     */
    public static void checkout(Context context, Application application, CheckoutListener listener,
                                CartItems cartItems, Address address, String note) {
        JSONArray lines = new JSONArray();
        for (CartItem item : cartItems.getItems()) {
            lines.put(json("merchandiseId", GID + "ProductVariant/" + item.getProduct().getId(), "quantity", item.getQuantity()));
        }
        // With no address, delivery stays null and json drops deliveryAddressPreferences.
        // Otherwise company and country are null and left out, and the address's province id goes
        // in as the province.
        JSONArray delivery = address == null ? null : new JSONArray().put(json("deliveryAddress",
                address(address.getName(), address.getSurname(), address.getPhone(), null, null, address.getProvinceId(),
                        address.getAddress1(), address.getAddress2(), address.getCity(), address.getZip())));
        // cartCreate reports its problems in userErrors, which post looks for first because the
        // result has that key; a null note is dropped.
        post(context, "mutation Checkout($input:CartInput!){cartCreate(input:$input){cart{id checkoutUrl} userErrors{field message}}}",
                json("input", json("lines", lines, "note", note, "buyerIdentity",
                        json("customerAccessToken", AppUtils.getToken(context), "deliveryAddressPreferences", delivery))),
                r -> listener.onCheckoutReady(r.getJSONObject("cart").getString("id"), r.getJSONObject("cart").getString("checkoutUrl")),
                listener::onCheckoutError);
    }

    private static String addressId(long id) {
        return GID + "MailingAddress/" + id + "?model_name=CustomerAddress";
    }

    private static JSONObject address(String firstName, String lastName, String phone, String company, String country,
                                      String provinceCode, String address1, String address2, String city, String zip) {
        // Sends the province code under the "province" key; null fields drop out of the object.
        return json("firstName", firstName, "lastName", lastName, "phone", phone, "company", company, "country", country,
                "province", provinceCode, "address1", address1, "address2", address2, "city", city, "zip", zip);
    }

    /**
     * A JSON object of the given keys and values; null values are left out.
     */
    private static JSONObject json(Object... keysAndValues) {
        // Keys sit at even positions and values at the following odd ones, so arguments must come
        // in pairs and every key must be a String. A null value is left out because org.json's put
        // removes the key for null.
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // Rethrown unchecked so that callers building variables need no try block.
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /**
     * Sends the operation on a background thread. Its one result field goes to the answer (an
     * empty object when it is null); the first error or user error goes to the failure.
     */
    private static void post(Context context, String document, JSONObject variables, Answer answer, Failure failure) {
        // Read on the caller's thread before the request thread starts.
        String url = AppManager.getInstance().getStorefrontUrl(context);
        String token = AppManager.getInstance().getStorefrontToken();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Allows 15 seconds to connect and 30 seconds for each read.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("X-Shopify-Storefront-Access-Token", token);
                // Takes the operation name from the document by splitting on space, "(" or "{" and
                // keeping the second piece. For example, "mutation Login($input…" gives "Login"
                // and "query Menu{…" gives "Menu", so every document must start with a keyword, a
                // space and the name.
                JSONObject request = json("query", document, "variables", variables, "operationName", document.split("[ ({]")[1]);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                }
                // The \A delimiter reads the whole body as one token. For HTTP error statuses
                // getInputStream throws, which lands in the catch below.
                JSONObject response = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                // Top-level GraphQL errors skip reading data entirely.
                JSONArray errors = response.optJSONArray("errors");
                if (errors == null) {
                    JSONObject data = response.getJSONObject("data");
                    // Uses the first key of data as the result, so every document must select
                    // exactly one top-level field.
                    JSONObject result = data.optJSONObject(data.keys().next());
                    if (result == null) result = new JSONObject();
                    // Checks userErrors when present (cartCreate), otherwise customerUserErrors.
                    // Queries have neither, so errors is null and the answer runs.
                    errors = result.optJSONArray(result.has("userErrors") ? "userErrors" : "customerUserErrors");
                    if (errors == null || errors.length() == 0) {
                        answer.on(result);
                        return;
                    }
                }
                // Reached for top-level errors and for non-empty user errors alike; only the first
                // message is passed on.
                failure.on(errors.getJSONObject(0).getString("message"));
            } catch (IOException | JSONException e) {
                // Network failures, unreadable JSON and JSONExceptions from an answer all end here
                // with the localized retry message.
                Log.w(TAG, "Storefront request failed", e);
                failure.on(context.getString(R.string.error_retry));
            }
        }).start();
    }
}
