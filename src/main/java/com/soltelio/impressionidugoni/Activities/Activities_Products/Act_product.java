/*
 * Shows a single product with a parallax image gallery, its name, category and description, option
 * pickers, and a buy bar whose price and state follow the chosen variant. The product comes either
 * serialized in the launching intent or, when only an id is given, from AuthRepository.loadProduct
 * in onResume. Its ProductCallback methods switch to the UI thread and then call bindProduct.
 * bindProduct fills the views and calls buildFilters, which either draws one row of selectable
 * values per option group or, for a single-variant product, picks that variant immediately.
 * Tapping a value goes through onFilterSelected and selectOption, which search the variants for a
 * match, move the gallery to that variant's image and refresh the buy bar through updatePrices,
 * all sharing the product, variant and option fields.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Products;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.soltelio.impressionidugoni.Activities.Act_image_fullscreen;
import com.soltelio.impressionidugoni.Activities.Activities_Auth.Act_login;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.CartUtils;
import com.soltelio.impressionidugoni.CC.LoadingDialog;
import com.soltelio.impressionidugoni.CC.NotifyingScrollView;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.CC.ViewPagerFixed;
import com.soltelio.impressionidugoni.CC.WishlistHelper;
import com.soltelio.impressionidugoni.Data.Category;
import com.soltelio.impressionidugoni.Data.Shop.FilterGroup;
import com.soltelio.impressionidugoni.Data.Shop.FilterItem;
import com.soltelio.impressionidugoni.Data.Shop.ImageItem;
import com.soltelio.impressionidugoni.Data.Shop.OptionGroup;
import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.Data.Shop.ProductVariant;
import com.soltelio.impressionidugoni.R;
import com.nex3z.notificationbadge.NotificationBadge;
import com.rd.PageIndicatorView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import shop.client.core.api.AuthRepository;
import shop.client.data.api.callback.ProductCallback;

import java.util.ArrayList;

import xyz.hanks.library.bang.SmallBangView;

/**
 * Listens to its own scroll view for the parallax effect and receives the asynchronous product
 * load result as a ProductCallback.
 */
public class Act_product extends AppCompatActivity implements NotifyingScrollView.ScrollListener, ProductCallback {
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private NotifyingScrollView scrollView;
    private RelativeLayout productLayout,cartLayout,imageLayout,imageInsideLayout;
    private NotificationBadge cartBadge;
    private ViewPagerFixed galleryPager;
    private PageIndicatorView pagerIndicator;
    private AppCompatTextView categoryText,nameText,descriptionText;
    private LinearLayout filtersLayout,buyLayout;
    private AppCompatTextView buyForText,buyInsteadText,firstVariantText;
    private AppCompatTextView soldOutText;
    private View imageSpace,toolbarPadding;
    /**
     * Height of the gallery area, 55% of the screen height; for a 2000 px screen this is 1100 px.
     */
    private int imageHeight;
    /**
     * Negative maximum parallax shift, imageHeight / 1.7 with the sign flipped; 1100 px gives
     * about -647, so the image moves up as the page scrolls.
     */
    private float parallaxFactor;
    /**
     * Page shown in the gallery, kept current by the pager listener and passed to the fullscreen
     * viewer so it opens on the same image.
     */
    private int currentImagePosition=0;

    private AppCompatImageView wishlistImage;
    private SmallBangView wishlistBang;
    private WishlistHelper wishlistHelper;
    /**
     * Id from the bound product, or from the "product_id" extra (-1 when absent) when the product
     * must be loaded.
     */
    private long productId;
    private Product product;
    private Category category;
    /**
     * Null until buildFilters picks the only variant or selectOption finds a match; updatePrices
     * shows the unselected state while it is null.
     */
    private ProductVariant variant;
    /**
     * Selected value per option group, filled by selectOption from the group index 1, 2 or 3.
     */
    private String option1,option2,option3;
    private ArrayList<FilterGroup> filterGroups;

    private LoadingDialog progressDialog;


    /**
     * Picks the full red or white heart from the helper's current membership, so it must run after
     * every add or remove; needs product to be set.
     */
    private void updateWishlistIcon(){
        if(wishlistHelper.isInWishlist(product.getId())){
            wishlistImage.setImageResource(R.drawable.tab_wishlist_full_red);
        }else{
            wishlistImage.setImageResource(R.drawable.tab_wishlist_white);
        }
    }

    /**
     * When login is required the login screen opens with "from_start" false; otherwise the product
     * is added only if a variant is chosen, so a tap before choosing options does nothing.
     */
    private void onBuyClick(View view) {
        if(AppUtils.needsLogin(getApplicationContext())){
            //go to login
            Intent loginIntent = new Intent(this,Act_login.class);
            loginIntent.putExtra("from_start", false);
            startActivity(loginIntent);
        }else{
            //add to cart
            if(variant!=null){
                CartUtils.addToCart(getApplicationContext(), getApplication(), product, variant);
                // The badge is re-read from CartUtils rather than incremented, so it matches the
                // stored cart count.
                cartBadge.setNumber(CartUtils.getCartCount(getApplication()), true);
                updatePrices();
                showAddedSnackbar();
            }
        }
    }

    private void onCartClick(View view) {
        CartUtils.openCart(this);
    }

    private void onWishlistClick(View view) {
        // Toggles membership; the burst animation call runs only on the add path.
        if(wishlistHelper.isInWishlist(product.getId())){
            wishlistHelper.removeFromWishlist(product.getId());
        }else{
            wishlistBang.f();
            wishlistHelper.addToWishlist(product.getId(),product.getName());
        }
        // Refreshed after the helper call so the icon shows the new state.
        updateWishlistIcon();
    }

    // Opens the product or the collection referenced by an in-app message action
    private void handleDeepLink(mumble.mburger.mbmessages.iam.b.a deepLink){
        // The "Product_" check runs first, so a value containing both prefixes is treated as a
        // product; replace removes every occurrence of the prefix and the rest is used as the id.
        if(deepLink.a().contains("Product_")){
            AppUtils.openProduct(this,deepLink.a().replace("Product_",""),progressDialog);
        }else if(deepLink.a().contains("Collection_")){
            // The category arrives asynchronously, so opening the list screen is moved onto the UI
            // thread before startActivity.
            AuthRepository.fetchCategory(this,deepLink.a().replace("Collection_",""), new AuthRepository.CategoryCallback() {
                @Override
                public void onCategory(Category category) {
                    runOnUiThread(()->openCategory(category));
                }

                private void openCategory(Category category){
                    Intent intent = new Intent(Act_product.this, Act_products.class);
                    intent.putExtra("category",category);
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * Forwards the tap with its group and item; the clicked view is not used.
     */
    private void onFilterItemClick(FilterGroup filterGroup,FilterItem filterItem, View view){
        onFilterSelected(filterGroup,filterItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no product or id to show, so the screen is closed.
        if(getIntent().getExtras()==null){
            finish();
        }

        // Either extra may be missing: a null product means loading by id in onResume, and a null
        // category hides the category label in bindProduct.
        product = (Product) getIntent().getSerializableExtra("product");
        category = (Category) getIntent().getSerializableExtra("category");
        setContentView(R.layout.act_product);

        coordinatorLayout = findViewById(R.id.product_coord_layout);
        toolbar = findViewById(R.id.product_toolbar);
        scrollView = findViewById(R.id.product_sview);
        productLayout = findViewById(R.id.product_layout);
        cartLayout = findViewById(R.id.product_layout_cart);
        imageLayout = findViewById(R.id.product_layout_img);
        imageInsideLayout = findViewById(R.id.product_layout_img_inside);
        cartBadge = findViewById(R.id.product_cart_badge);
        galleryPager = findViewById(R.id.product_pager_gallery);
        pagerIndicator = findViewById(R.id.product_pager_indicator);
        categoryText = findViewById(R.id.product_txt_category);
        nameText = findViewById(R.id.product_txt_name);
        descriptionText = findViewById(R.id.product_txt_description);
        filtersLayout = findViewById(R.id.product_layout_filters);
        buyLayout = findViewById(R.id.product_layout_buy);
        buyForText = findViewById(R.id.product_txt_buy_for);
        buyInsteadText = findViewById(R.id.product_txt_buy_instead);
        firstVariantText = findViewById(R.id.product_txt_buy_instead_first_variant);
        soldOutText = findViewById(R.id.product_txt_sold_out);

        imageSpace = findViewById(R.id.product_img_space);
        toolbarPadding = findViewById(R.id.product_toolbar_padding);

        wishlistImage = findViewById(R.id.product_img_wishlist);
        wishlistBang = findViewById(R.id.product_img_wishlist_bang);

        // Example: with a 2000 px screen, imageHeight is 1100 and parallaxFactor is about -647.06.
        imageHeight = (int) (UiUtils.getScreenHeight(this) * 0.55);
        parallaxFactor = (float) -((imageHeight)/1.7);

        // The gallery container and the spacer share one height, so the scrolling content starts
        // right below the image.
        imageLayout.getLayoutParams().height = imageHeight;
        imageSpace.getLayoutParams().height = imageHeight;
        // The toolbar padding equals the status bar height so the toolbar sits below the status
        // bar.
        toolbarPadding.getLayoutParams().height = UiUtils.getStatusBarHeight(getApplicationContext());

        wishlistHelper = new WishlistHelper(getApplicationContext());
        scrollView.setOnScrollChangedListener(this);

        // Forwards touches to the gallery and opens the fullscreen images on a tap
        imageSpace.setOnTouchListener(new View.OnTouchListener() {

            // Horizontal distance in raw pixels that turns a press into a swipe; below it the
            // gesture counts as a tap.
            float touchSlop = 40F;
            private float startX;
            boolean moved = false;
            private boolean pressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    // A copy of the event is handed to the pager and recycled afterwards, leaving
                    // the original event untouched.
                    MotionEvent motionEvent = MotionEvent.obtain(event);
                    float currentX = motionEvent.getRawX();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressed = true;
                            startX = currentX;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //It has been moved if it exceeds touch slop
                            if (pressed && Math.abs(startX - currentX) >= touchSlop) {
                                moved = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // A gesture that never moved 40 px sideways is a tap, and it opens the
                            // fullscreen viewer at the current page when the product has images.
                            if (!moved && product.getImages()!=null) {
                                Intent imageFullscreenAct = new Intent(Act_product.this, Act_image_fullscreen.class);
                                imageFullscreenAct.putExtra("images",product.getImages());
                                imageFullscreenAct.putExtra("curPos", currentImagePosition);
                                startActivity(imageFullscreenAct);
                            }
                            // Reset at the end of every gesture so the next one starts as a
                            // possible tap.
                            moved = false;
                            pressed = false;
                            break;
                    }
                    // Stops the parent scroll view from taking over the gesture while the gallery
                    // receives it.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Forwarding the copy lets the user swipe the gallery through the space above
                    // the content.
                    galleryPager.onTouchEvent(motionEvent);
                    motionEvent.recycle();
                }catch (Exception e){

                }

                // Returns true for every event so the rest of the gesture keeps coming to this
                // listener.
                return true;
            }


        });

        buyLayout.setOnClickListener((view)->onBuyClick(view));
        cartLayout.setOnClickListener((view)->onCartClick(view));
        wishlistImage.setOnClickListener((view)->onWishlistClick(view));

        // A product from the intent is bound right away; otherwise only the id is kept and
        // onResume loads it.
        if(product!=null){
            productId = product.getId();
            bindProduct();
        }else{
            productId = getIntent().getLongExtra("product_id", -1L);
        }

        // Only page selection matters here; it tracks the page for the fullscreen viewer.
        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentImagePosition = position;
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Created before the deep link handler is registered, because handleDeepLink passes it to
        // AppUtils.openProduct; onResume also shows it while loading.
        progressDialog = new LoadingDialog(this);
        mumble.mburger.mbmessages.b_2.u.G((deepLink)->handleDeepLink(deepLink));

        // The toolbar serves as the action bar with no title and a white back arrow, which
        // onOptionsItemSelected handles as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.img_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackScreen(this,getString(R.string.product));

        // Re-read on every resume so items added on other screens show in the badge.
        cartBadge.setNumber(CartUtils.getCartCount(getApplication()),true);

        // With a product the buy bar is redrawn. Without one, a load starts with this activity as
        // callback and the dialog stays up until onProductLoaded or onProductError dismisses it.
        // While product is still null, every resume starts a new load.
        if(product!=null){
            updatePrices();
        }else{
            AuthRepository.loadProduct(getApplicationContext(),getApplication(),productId,this,null);
            progressDialog.show();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only when the product is already known; for products loaded by id, onProductLoaded
        // makes the same call.
        if (product!=null)
            g.b.a.a.z.t(this, String.format("Product_%s", product.getName()), null);
    }

    // Parallax effect on the product image while scrolling
    @Override
    public void onScrolled(ScrollView view, int x, int y, int oldX, int oldY) {
        // Scroll offset is clamped to [0, image height] and scaled by parallaxFactor. Example:
        // height 1100, y 550 gives 0.5 × -647.06, so -323. At y 1100 or more the shift stays at
        // -647, and overscroll below 0 gives 0. Before layout the height is 0, 0f / 0f is NaN, and
        // the int cast gives 0.
        final int productImageHeight = imageInsideLayout.getHeight();
        final int translation = (int) ((float) Math.min(Math.max(y, 0), productImageHeight) / (float) productImageHeight * parallaxFactor);
        imageInsideLayout.setTranslationY(translation);
    }

    /**
     * With more than one variant, builds one FilterGroup and one row of tappable values per option
     * group, leaving variant null until the user chooses. Otherwise it hides the rows and fixes
     * the first variant as the selection.
     */
    public void buildFilters(){

        if(product.getVariants().size()>1){
            filterGroups = new ArrayList<>();

            for(int j=0;j<product.getOptionGroups().size();j++){
                filterGroups.add(new FilterGroup(product.getOptionGroups().get(j)));
            }

            // Row and item heights scale with screen width; at 1080 px the row is 200 px and each
            // item 144 px tall.
            int filterLayoutHeight = (int) (UiUtils.getScreenWidth(this)/5.4);
            int filterItemHeight = (int) (UiUtils.getScreenWidth(this)/7.5);

            int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
            LinearLayout.LayoutParams filterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // One params instance with a bottom margin is shared by every row to space the rows
            // vertically.
            filterParams.setMargins(0,0,0,padding);

            for(int j=0;j<filterGroups.size();j++){

                FilterGroup filterGroup = filterGroups.get(j);
                OptionGroup optionGroup = filterGroup.getOptionGroup();

                View filterView = getLayoutInflater().inflate(R.layout.layout_filter,null);
                AppCompatTextView filterTitle = filterView.findViewById(R.id.filter_txt_title);
                LinearLayout filterItemsContainer = filterView.findViewById(R.id.filter_layout_container);
                filterTitle.setText(optionGroup.getName());

                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,filterLayoutHeight);
                filterItemsContainer.setLayoutParams(containerParams);

                LinearLayout.LayoutParams firstItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,filterItemHeight);
                // The first item gets a double left margin and the last a double right margin, so
                // each row is inset further at its ends than between items.
                firstItemParams.setMargins(padding*2,0,padding,0);
                firstItemParams.gravity = Gravity.CENTER_VERTICAL;

                LinearLayout.LayoutParams middleItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,filterItemHeight);
                middleItemParams.setMargins(padding,0,padding,0);
                middleItemParams.gravity = Gravity.CENTER_VERTICAL;

                LinearLayout.LayoutParams lastItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,filterItemHeight);
                lastItemParams.setMargins(padding,0,padding*2,0);
                lastItemParams.gravity = Gravity.CENTER_VERTICAL;
                for(int k=0;k<optionGroup.getValues().size();k++){

                    String optionValue = optionGroup.getValues().get(k);
                    View filterItemView = getLayoutInflater().inflate(R.layout.item_filter_text,null);
                    AppCompatTextView valueText = filterItemView.findViewById(R.id.item_filter_text_txt);
                    valueText.setText(optionValue);

                    // Minimum width equals the item height, so short values are at least square.
                    filterItemView.setMinimumWidth(filterItemHeight);

                    FilterItem filterItem = new FilterItem(optionValue,filterItemView);

                    // A group with one value matches k == 0, so its only item gets the first-item
                    // margins.
                    if(k==0){
                        filterItemView.setLayoutParams(firstItemParams);
                    }else if(k==(optionGroup.getValues().size()-1)){
                        filterItemView.setLayoutParams(lastItemParams);
                    }else{
                        filterItemView.setLayoutParams(middleItemParams);
                    }

                    // Each listener captures its own group and item, so onFilterSelected knows
                    // which row's selection to replace.
                    filterItemView.setOnClickListener((view)->onFilterItemClick(filterGroup,filterItem,view));

                    // The item is registered in its group so onFilterSelected can find and clear
                    // the old selection.
                    filterGroup.getItems().add(filterItem);

                    filterItemsContainer.addView(filterItemView);
                }
                filterView.setLayoutParams(filterParams);

                filtersLayout.addView(filterView);
            }

        }else{
            filtersLayout.setVisibility(View.GONE);

            variant = product.getVariants().get(0);
            updatePrices();
        }
    }

    /**
     * Chooses one of three buy bar states. With no variant, it shows the first variant's bare
     * price, crossed out when discounted, on a half-transparent bar. A gift card variant skips the
     * availability check and stays clickable. Any other variant goes through updateBuyState.
     */
    public void updatePrices(){

        if(variant!=null){
            if(variant.getType()!= null){
                if(variant.getType().equals("gift_card")){
                    soldOutText.setVisibility(View.GONE);
                    buyLayout.setAlpha(1F);
                    // A compare-at price of -1, 0 or equal to the price means no discount, so only
                    // "buy for" is shown. Example: price 20 with compare-at 25 shows "buy for 20"
                    // and "instead of 25".
                    if(variant.getCompareAtPrice()==-1){
                        //not on sale
                        buyForText.setText(getString(R.string.buy_for)+" "+UiUtils.formatPrice(variant.getPrice()));
                        buyInsteadText.setVisibility(View.GONE);
                        buyLayout.setClickable(true);
                        buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.bold));
                    }else if(variant.getCompareAtPrice()==0){
                        buyForText.setText(getString(R.string.buy_for)+" "+UiUtils.formatPrice(variant.getPrice()));
                        buyInsteadText.setVisibility(View.GONE);
                        buyLayout.setClickable(true);
                        buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.bold));
                    }else if(variant.getCompareAtPrice()==variant.getPrice()){
                        buyForText.setText(getString(R.string.buy_for)+" "+UiUtils.formatPrice(variant.getPrice()));
                        buyInsteadText.setVisibility(View.GONE);
                        buyLayout.setClickable(true);
                        buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.bold));
                    }else{
                        buyForText.setText(getString(R.string.buy_for)+" "+UiUtils.formatPrice(variant.getPrice()));
                        buyInsteadText.setText(getString(R.string.instead_of)+" "+UiUtils.formatPrice(variant.getCompareAtPrice()));
                        buyInsteadText.setVisibility(View.VISIBLE);
                        buyLayout.setClickable(true);
                        buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.bold));
                    }
                }else{
                    updateBuyState();
                }
            }else{
                updateBuyState();
            }

        }else{
            // Without a selection the first variant's price is shown as a starting price, in the
            // regular font instead of bold.
            ProductVariant firstVariant = product.getVariants().get(0);
            buyForText.setText(UiUtils.formatPrice(firstVariant.getPrice()));
            buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.regular));
            // The strike-through flag is OR-ed in, so the view's other paint flags stay in place.
            firstVariantText.setPaintFlags(firstVariantText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if(firstVariant.getCompareAtPrice()==-1){
                //not on sale
                firstVariantText.setVisibility(View.GONE);
            }else if(firstVariant.getCompareAtPrice()==0){
                firstVariantText.setVisibility(View.GONE);
            }else if(firstVariant.getCompareAtPrice()==firstVariant.getPrice()){
                firstVariantText.setVisibility(View.GONE);
            }else{
                firstVariantText.setText(UiUtils.formatPrice(firstVariant.getCompareAtPrice()));
            }
            // Dimmed to show that options are still to be chosen.
            buyLayout.setAlpha(0.5F);
        }

    }

    /**
     * Expects variant to be non-null. An unavailable variant shows its price with the sold-out
     * label and a non-clickable bar. An available one uses the same discount rule as the gift card
     * branch.
     */
    public void updateBuyState(){
        if(!variant.isAvailable()){
            buyForText.setText(getString(R.string.buy_for)+" "+UiUtils.formatPrice(variant.getPrice()));
            buyInsteadText.setVisibility(View.GONE);
            soldOutText.setVisibility(View.VISIBLE);
            buyLayout.setAlpha(1F);
            buyLayout.setClickable(false);
            buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.regular));
        }else{
            soldOutText.setVisibility(View.GONE);
            if(variant.getCompareAtPrice()==-1){
                //not on sale
                buyForText.setText(getString(R.string.buy_for)+" "+UiUtils.formatPrice(variant.getPrice()));
                buyInsteadText.setVisibility(View.GONE);
                buyLayout.setClickable(true);
                buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.bold));
            }else if(variant.getCompareAtPrice()==0){
                buyForText.setText(getString(R.string.buy_for)+" "+UiUtils.formatPrice(variant.getPrice()));
                buyInsteadText.setVisibility(View.GONE);
                buyLayout.setClickable(true);
                buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.bold));
            }else if(variant.getCompareAtPrice()==variant.getPrice()){
                buyForText.setText(getString(R.string.buy_for)+" "+UiUtils.formatPrice(variant.getPrice()));
                buyInsteadText.setVisibility(View.GONE);
                buyLayout.setClickable(true);
                buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.bold));
            }else{
                buyForText.setText(getString(R.string.buy_for)+" "+UiUtils.formatPrice(variant.getPrice()));
                buyInsteadText.setText(getString(R.string.instead_of)+" "+UiUtils.formatPrice(variant.getCompareAtPrice()));
                buyInsteadText.setVisibility(View.VISIBLE);
                buyLayout.setClickable(true);
                buyForText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.bold));
            }
            buyLayout.setAlpha(1F);
        }
        // The crossed-out starting price belongs only to the unselected state, so it is hidden
        // once a variant is shown.
        firstVariantText.setVisibility(View.GONE);
    }
    /**
     * Keeps one selection per group. It clears the first selected item and removes its stored key,
     * then saves and marks the tapped item. Tapping the value that is already selected clears it
     * and selects it again, so it ends up selected.
     */
    public void onFilterSelected(FilterGroup filterGroup, FilterItem filterItem) {
        for(int i=0;i<filterGroup.getItems().size();i++){
            FilterItem fItem = filterGroup.getItems().get(i);
            if(fItem.isSelected()){
                fItem.setSelected(false);
                AppUtils.removeFilter(getApplicationContext(),fItem.getStorageKey(),true);
                break;
            }
        }
        AppUtils.saveFilter(getApplicationContext(),filterItem.getStorageKey(),true);
        filterItem.setSelected(true);
        // The group's index tells selectOption which option slot to fill.
        selectOption(filterItem.getValue(),filterGroup.getOptionGroup().getIndex());
    }
    /**
     * Stores the value in slot 1 to 3, ignoring any other index. It then takes the first variant
     * whose options equal the stored ones, comparing as many options as there are groups. If
     * nothing matches, variant keeps its previous value.
     */
    public void selectOption(String value,int index){

        switch (index){
            case 1:
                option1 = value;
                break;
            case 2:
                option2 = value;
                break;
            case 3:
                option3 = value;
                break;
        }

        boolean found = false;

        for(int i=0;i<product.getVariants().size() && !found;i++){
            ProductVariant productVariant = product.getVariants().get(i);
            // Example: with groups Size and Color and only "M" chosen, option2 is still null, so
            // equals fails for every variant and no variant is picked until a color is also
            // chosen.
            switch (product.getOptionGroups().size()){
                case 1:
                    if(productVariant.getOption1().equals(option1)){
                        variant = productVariant;
                        found = true;
                    }
                    break;
                case 2:
                    if(productVariant.getOption1().equals(option1) && productVariant.getOption2().equals(option2)){
                        variant = productVariant;
                        found = true;
                    }
                    break;
                case 3:
                    if(productVariant.getOption1().equals(option1) && productVariant.getOption2().equals(option2) && productVariant.getOption3().equals(option3)){
                        variant = productVariant;
                        found = true;
                    }
                    break;
            }
        }

        // The gallery moves to the new variant's image before the buy bar is redrawn.
        selectCurrentVariant();
        updatePrices();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Shows the added-to-cart message sized to the buy bar's current height.
     */
    public void showAddedSnackbar(){
        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.added_to_cart, Snackbar.LENGTH_SHORT);

        FrameLayout snackView = (FrameLayout) snackbar.getView();
        // The snackbar's first child is resized so the message fills the same height as the buy
        // bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackView.getChildAt(0).getLayoutParams();
        params.height = buyLayout.getHeight();
        snackView.getChildAt(0).setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Builds one ImageView per image on demand; the page object is the view itself, which is why
     * isViewFromObject compares by identity and destroyItem removes that object.
     */
    class ProductImagePagerAdapter extends PagerAdapter{

        private ArrayList<ImageItem> images;
        private int imageSize;

        public ProductImagePagerAdapter(ArrayList<ImageItem> images,int imageSize){
            this.images = images;
            this.imageSize = imageSize;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView)object);
        }
        @Override
        public int getCount() {
            return images.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ImageItem imageItem = images.get(position);

            // Picasso fits each image into an imageSize square with a center crop, and
            // onlyScaleDown keeps smaller images from being enlarged.
            RequestCreator creator = Picasso.get().load(imageItem.getUrl());
            creator.resize(imageSize, imageSize);
            creator.centerCrop();
            creator.onlyScaleDown();
            creator.into(imageView);

            container.addView(imageView);
            return imageView;

        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

    }

    /**
     * Finds the first image whose id equals the variant's image id and moves both pager and
     * indicator to it; with no variant or no match the gallery stays where it is.
     */
    public void selectCurrentVariant(){
        if(variant!=null){
            ArrayList<ImageItem> images = product.getImages();

            boolean found = false;
            int pos = -1;

            for(int i=0;i<images.size() && !found;i++){
                ImageItem image = images.get(i);
                if(image.getId().equals(variant.getImageId())){
                    found = true;
                    pos = i;
                }
            }
            if(pos!=-1 && found){
                galleryPager.setCurrentItem(pos);
                pagerIndicator.setSelected(pos);
            }
        }

    }

    public void bindProduct(){

        // Same 55% height as imageHeight, used as the square decode size for gallery images.
        int galleryHeight = (int) (UiUtils.getScreenHeight(this) * 0.55);
        galleryPager.setAdapter(new ProductImagePagerAdapter(product.getImages(),galleryHeight));
        nameText.setText(product.getName());
        if(category!=null){
            categoryText.setText(category.getName());
        }else{
            categoryText.setVisibility(View.GONE);
        }

        if(product.getDescription()!=null)
            descriptionText.setText(UiUtils.formatDescription(product.getDescription()));
        // Attached after the adapter is set so the indicator counts the product's pages.
        pagerIndicator.setViewPager(galleryPager);

        updateWishlistIcon();
        // Filters come last because building them may set variant and call updatePrices, which
        // need the product fields already set.
        buildFilters();

        // The product layout is made visible only after all of it is filled.
        productLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onProductLoaded(Product product) {
        // The result may arrive off the main thread, so binding runs on the UI thread, and a
        // result for a closing screen is ignored.
        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Storing the product first matters because bindProduct and every later
                    // handler read this field.
                    Act_product.this.product = product;
                    bindProduct();
                    progressDialog.dismiss();
                    g.b.a.a.z.t(Act_product.this,String.format("Product_%s",product.getName()),null);
                }
            });
        }
    }

    @Override
    public void onProductError(final String message) {
        // The product stays null, so the next onResume starts another load.
        if(!isFinishing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showError(Act_product.this,message);
                    progressDialog.dismiss();
                }
            });
        }
    }
}
