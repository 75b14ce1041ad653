/*
 * Lists the subcategories of the category passed in the Intent extra "category". onCreate reads
 * that category, sets up a vertical list and calls bindSubcategories, which sets the title and
 * gives category.getSubcategories() to a SubcategoryAdapter. Values passed to the lambda given to
 * u.G go to handleLink, which opens a product, or loads a category and opens it in Act_products.
 * finish is overridden so that every close plays the left_to_right and right_to_left animations.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Products;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.Data.Category;
import com.soltelio.impressionidugoni.R;

import shop.client.core.adapters.SubcategoryAdapter;
import shop.client.core.api.AuthRepository;

import mumble.mburger.mbmessages.iam.b.a;

public class Act_subcategory extends AppCompatActivity{
    /* vars */
    private Category category;

    /* views */
    private Toolbar toolbar;

    private AppCompatTextView titleText;
    private RecyclerView recyclerView;

    /**
     * The up arrow and the missing-extras check both call finish, so they play these animations
     * too.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void bindSubcategories(){
        // Reads the category set in onCreate, so this must run after the intent has been read.
        titleText.setText(category.getName());
        SubcategoryAdapter adapter = new SubcategoryAdapter(this,category.getSubcategories());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses the same prefix rules as Act_products, but passes null instead of a loading dialog to
     * openProduct because this screen has none; "Collection_abc" fetches "abc".
     */
    private void handleLink(a l){
        if(l.a().contains("Product_")){
            AppUtils.openProduct(this,l.a().replace("Product_",""),null);
        } else {
            if(l.a().contains("Collection_")){
                AuthRepository.fetchCategory(this, l.a().replace("Collection_",""),new AuthRepository.CategoryCallback() {
                    @Override
                    public void onCategory(@NonNull Category c) {
                        // openCategory moves to the UI thread itself, so the callback can call it
                        // from whatever thread it runs on.
                        openCategory(c);
                    }
                });
            }
        }
    }

    /**
     * Linked categories open in Act_products, not in this screen.
     */
    private void openCategory(Category category){
        runOnUiThread(() -> {
            Intent i = new Intent(Act_subcategory.this, Act_products.class);
            i.putExtra("category", category);
            startActivity(i);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closing here also plays the custom animation from the overridden finish.
        if(getIntent().getExtras() == null){
            finish();
            return;
        }

        this.category = (Category)getIntent().getSerializableExtra("category");

        setContentView(R.layout.act_subcategory);
        toolbar = findViewById(R.id.subcategory_toolbar);
        titleText = findViewById(R.id.subcategory_txt_title);
        recyclerView = findViewById(R.id.subcategory_rview);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        mumble.mburger.mbmessages.b_2.u.G((l)->{
            handleLink(l);
        });
        // Needs the views found above and the category read from the intent, so it comes after
        // both.
        bindSubcategories();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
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
        AppUtils.trackScreen(this,getString(R.string.subcategory));
        super.onResume();
    }
}
