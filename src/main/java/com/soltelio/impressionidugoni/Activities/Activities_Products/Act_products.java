/*
 * Shows a category's products in a two-column grid that pages in more as the user scrolls. The
 * category comes from the Intent extra "category". onResume requests the first page of pageSize
 * items while products is null, and onScrolled requests the next page with the stored nextPage
 * token once the list nears its end. onProductsLoaded tells the two cases apart by loadingMore: a
 * first load replaces products and calls bindCategory, while a next page is appended, and
 * endReached stops further requests. Scrolling also fades in the category header, and handleLink
 * opens a product, or loads a category and opens it in a new instance of this screen.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Products;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.CartUtils;
import com.soltelio.impressionidugoni.CC.GridSpacingDecoration;
import com.soltelio.impressionidugoni.CC.LoadingDialog;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Category;
import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.R;
import com.nex3z.notificationbadge.NotificationBadge;

import shop.client.core.adapters.ProductsAdapter;
import shop.client.core.api.AuthRepository;
import shop.client.core.api.callbacks.ProductsCallback;

import java.util.ArrayList;

import mumble.mburger.mbmessages.iam.b.a;

public class Act_products extends AppCompatActivity implements ProductsCallback{
    /* views */
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private RelativeLayout loadingMoreLayout;

    private RelativeLayout cartLayout;
    private NotificationBadge cartBadge;

    private LinearLayout categoryLayout;
    private AppCompatTextView categoryText;
    private Space topSpace;

    /* data */
    private Category category;

    /* grid layout manager */
    private GridLayoutManager gridLayoutManager;

    /* constants */
    private int pageSize = 20;

    /* data */
    private ArrayList<Product> products;
    /**
     * Set only by bindCategory; the span lookup in onCreate asks it for view types, which only
     * happens once an adapter is attached.
     */
    private ProductsAdapter adapter;

    /* active loading data */
    private String nextPage = null;
    /**
     * True from sending a next-page request until its result or error comes back. onScrolled
     * checks it so that no second request is sent, and onProductsLoaded uses it to decide between
     * appending and replacing.
     */
    private boolean loadingMore = false;
    /**
     * Once set, no more pages are requested for this instance of the screen.
     */
    private boolean endReached = false;

    private LoadingDialog loadingDialog;

    /* header vars */
    private int scrollOffset = 0;

    /**
     * A value of a() containing "Product_" has that prefix removed and the rest passed to
     * AppUtils.openProduct, so "Product_123" gives "123". One containing "Collection_" is stripped
     * the same way and handed to AuthRepository.fetchCategory. Any other value is ignored. replace
     * removes every occurrence, not only a leading one.
     */
    private void handleLink(a link){
        if(link.a().contains("Product_")){
            AppUtils.openProduct(this,link.a().replace("Product_",""),loadingDialog);
        } else if(link.a().contains("Collection_")){
            AuthRepository.fetchCategory(this, link.a().replace("Collection_",""),new AuthRepository.CategoryCallback() {
                @Override
                public void onCategory(@NonNull Category c) {
                    runOnUiThread(()->openCategory(c));
                }
            });
        }
    }
    /**
     * Each linked category opens a new Act_products stacked on top of this one.
     */
    private void openCategory(Category category){
        Intent i = new Intent(Act_products.this, Act_products.class);
        i.putExtra("category",category);
        startActivity(i);
    }


    @Override
    public void onError(String error) {
        // One handler serves both the first load and next pages, so it hides the loading-more row
        // and the dialog together. It may be called off the UI thread, so it moves there first.
        runOnUiThread(() -> {
        if(isFinishing()) return;
        UiUtils.showErrorAlert(this,error);
        // A failed next page may be asked for again by the next scroll.
        loadingMore = false;
        AppUtils.setLoadingMoreVisible(Act_products.this,false,loadingMoreLayout);
        loadingDialog.dismiss();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getExtras() == null){
            finish();
            return;
        }

        this.category = (Category) getIntent().getSerializableExtra("category");

        setContentView(R.layout.act_products);
        toolbar = findViewById(R.id.products_toolbar);

        recyclerView = findViewById(R.id.products_rview);
        cartLayout = findViewById(R.id.products_layout_cart);
        cartBadge = findViewById(R.id.products_cart_badge);
        loadingMoreLayout = findViewById(R.id.pbar_loading_more);

        categoryLayout = findViewById(R.id.products_layout_category);
        categoryText = findViewById(R.id.products_txt_category);
        topSpace = findViewById(R.id.products_top_space);

        // Two spans per row; the lookup below lets view type 0 fill both spans, and every other
        // type takes one.
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 takes the full row, the others half of it
                if(adapter.getItemViewType(position) != 0){
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartUtils.openCart(Act_products.this);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Spacing is set for the same two columns that the grid uses.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2,getResources().getDimensionPixelSize(R.dimen.padding_x_small),true,true));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Near the end: with 20 products, a page is requested once the reported position
                // reaches 16.
                boolean nearEnd = gridLayoutManager.findLastVisibleItemPosition() >= products.size() - 4;

                // dy is positive when scrolling down and negative when scrolling up, so the
                // running sum tracks the distance from the top in pixels.
                scrollOffset = scrollOffset + dy;
                updateHeaderAlpha();
                // The header fades on every scroll, but a request is sent only when paging has not
                // ended, the end is near and no request is already pending.
                if(endReached || !nearEnd || loadingMore) return;
                loadingMore = true;
                AppUtils.setLoadingMoreVisible(Act_products.this,true,loadingMoreLayout);
                // nextPage holds the token kept from the previous onProductsLoaded.
                AuthRepository.loadProducts(getApplicationContext(),getApplication(),Act_products.this,category.getId(),pageSize,nextPage);
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // The top space and the toolbar's top margin both take the status-bar height, so the
            // toolbar sits below the status bar.
            topSpace.getLayoutParams().height = UiUtils.getStatusBarHeight(this);
            ((RelativeLayout.LayoutParams)toolbar.getLayoutParams()).setMargins(0,UiUtils.getStatusBarHeight(this),0,0);
        }

        // The lambda passed to u.G forwards each value it receives to handleLink.
        mumble.mburger.mbmessages.b_2.u.G((l)->{
            handleLink(l);
        });

        loadingDialog = new LoadingDialog(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.img_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // products is still null before the first page arrives, and also after a failed or null
        // first load, so those cases load again on the next resume.
        if(products == null){
            AuthRepository.loadProducts(getApplicationContext(),getApplication(),this,category.getId(),pageSize,null);
            loadingDialog.show();
        } else {
            // On later resumes nothing is reloaded: only the cart badge count and the current rows
            // are refreshed.
            cartBadge.setNumber(CartUtils.getCartCount(getApplication()),true);
            if(recyclerView.getAdapter() != null){
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        AppUtils.trackScreen(this,getString(R.string.category_products));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start with "Collection_" followed by the category name, so a category
        // named "Shoes" gives "Collection_Shoes".
        g.b.a.a.z.t(this,String.format("Collection_%s",category.getName()),null);
    }

    public void updateHeaderAlpha(){
        // The header's alpha is the scrolled distance as a fraction of the screen height: 480 px
        // on a 1920 px screen gives 0.25, and 0 at the top leaves the header invisible.
        float alpha = ((float) scrollOffset) / ((float) UiUtils.getScreenHeight(this));
        categoryLayout.setAlpha(alpha);
    }

    @Override
    public void onProductsLoaded(ArrayList<Product> inputProducts,String nextPageToken) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The token is stored before the isFinishing check, so it is kept even when the
                // rest of the result is dropped.
                nextPage = nextPageToken;
                if(isFinishing()) return;
                if(loadingMore){
                    if(inputProducts == null) {
                        // there are no more products
                        endReached = true;
                        AppUtils.setLoadingMoreVisible(Act_products.this,false,loadingMoreLayout);
                        return;
                    }
                    // A page whose size is not a multiple of pageSize is taken as the last one: 20
                    // items keep paging and 13 end it.
                    if((inputProducts.size() % pageSize) != 0) endReached = true;
                    // 0 % 20 is 0, so an empty page passes the check above and needs its own test.
                    if(inputProducts.size() == 0) endReached = true;

                    loadingMore = false;
                    // The new items are appended to products, the list handed to the adapter in
                    // bindCategory, and the whole list is then redrawn.
                    products.addAll(inputProducts);

                    recyclerView.getAdapter().notifyDataSetChanged();
                    AppUtils.setLoadingMoreVisible(Act_products.this,false,loadingMoreLayout);
                } else {
                    // The first load replaces the list. A null result or a short page ends
                    // paging, and after a null result bindCategory sets no adapter.
                    products = inputProducts;
                    // A first page of 12 with pageSize 20 sets endReached, so scrolling never asks
                    // for more.
                    if(products == null || products.size() < pageSize) {
                        endReached = true;
                    }
                    bindCategory();
                }
            }
        });
    }

    /**
     * Runs after each first load: it sets the title, attaches a new adapter only when products is
     * non-null, closes the dialog and refreshes the cart badge.
     */
    public void bindCategory(){
        categoryText.setText(category.getName());

        if(products != null){
            adapter = new ProductsAdapter(this,category,products);
            recyclerView.setAdapter(adapter);
        }

        // The dialog is closed even when no adapter was set, so a null first load does not leave
        // it showing.
        loadingDialog.dismiss();
        cartBadge.setNumber(CartUtils.getCartCount(getApplication()),true);
    }
}
