/*
 * Shows one news item. It takes a News object from the intent or, when there is none, loads the
 * item from the content service by the section_id extra and maps it with NewsMapper. bindNews
 * fills the title, body, date, header image and link from the news field, so every path must set
 * that field before calling it. During a remote load the content layout stays invisible until
 * bindNews makes it visible. The loading dialog is shown once the request is sent and dismissed by
 * either callback. Tapping the link row opens a custom tab, and tapping the image opens the
 * fullscreen gallery.
 */
package com.soltelio.impressionidugoni.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.LoadingDialog;
import com.soltelio.impressionidugoni.CC.NewsMapper;
import com.soltelio.impressionidugoni.CC.NotifyingScrollView;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.News;
import com.soltelio.impressionidugoni.R;

import androidx.browser.customtabs.CustomTabsIntent;
import cms.client.core.lib.content.ContentApi;
import cms.client.core.lib.content.listener.ContentCallback;
import cms.client.core.lib.content.model.field.image.ImageValue;
import cms.client.core.lib.content.model.item.ContentItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe Activity per la singola news
 */
public class Act_news extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Set either from the intent extra or by loadNews. The click listeners read it when tapped,
     * not when they are attached.
     */
    private News news;

    private RelativeLayout contentLayout;
    private RelativeLayout imageLayout;
    private ImageView imageView;
    private AppCompatTextView titleView;
    private AppCompatTextView dateView;
    private AppCompatTextView bodyView;
    private LinearLayout linkLayout;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getExtras() == null) finish();

        news = (News) getIntent().getSerializableExtra("news");

        setContentView(R.layout.act_news);

        toolbar = findViewById(R.id.news_toolbar);

        contentLayout = findViewById(R.id.news_layout);
        imageLayout = findViewById(R.id.news_img_layout);
        imageView = findViewById(R.id.news_img);
        NotifyingScrollView scrollView = findViewById(R.id.news_sview);
        titleView = findViewById(R.id.news_txt_title);
        dateView = findViewById(R.id.news_txt_date);
        bodyView = findViewById(R.id.news_txt_content);
        linkLayout = findViewById(R.id.news_layout_link);

        // Imposta la posizione della toolbar in caso di utilizzo della navigation bar trasparente nei dispositivi Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)
                    toolbar.getLayoutParams();
            // The top margin equals the status bar height, so the toolbar starts below the status
            // bar instead of under it.
            rp.setMargins(0, UiUtils.getStatusBarHeight(this), 0, 0);
        }

        // Imposta l'altezza dell'imageview
        imageLayout.getLayoutParams().height = (int) (UiUtils.getScreenWidth(this)/1.4);

        // Pulsante Link
        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.WHITE);
                builder.addDefaultShareMenuItem();
                builder.setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();
                // Reads the link at tap time, after bindNews has already hidden the row for a null
                // or empty link.
                customTabsIntent.launchUrl(Act_news.this, Uri.parse(news.getLink()));
            }
        });

        // Per i tablet ridimensiona il caratter
        if(UiUtils.isTablet(getApplicationContext()))
            bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.txt_xnormal));

        // Imageview
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every image URL in order. With no image values nothing opens. The
                // gallery starts at index 0, the same first value bindNews shows as the header
                // image.
                List<String> fullscreenImgs = new ArrayList<>();

                if(news.getImages() != null && news.getImages().getValues() != null) {
                    for (int i = 0; i < news.getImages().getValues().size(); i++) {
                        fullscreenImgs.add(((ImageValue) news.getImages().getValues().get(i)).getUrl());
                    }
                    Intent intent = new Intent(Act_news.this, Act_image_fullscreen.class);
                    // The ArrayList is cast to Serializable so the whole list travels inside the
                    // intent.
                    intent.putExtra("images", (Serializable) fullscreenImgs);
                    intent.putExtra("curPos", 0);
                    startActivity(intent);
                }
            }
        });

        // Created before loadNews can run, because loadNews shows it.
        loadingDialog = new LoadingDialog(this);

        // Controlla se l'oggetto News è già stato passato nell'intent o meno
        if(news != null)
            bindNews();
        else {
            // INVISIBLE rather than GONE keeps the layout's space while the request runs. Both
            // load paths end in bindNews, which makes it visible.
            contentLayout.setVisibility(View.INVISIBLE);
            // Without a section_id extra, the id -1 is requested.
            loadNews(getIntent().getLongExtra("section_id", -1));
        }

        // Once the toolbar is the action bar, its up arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.img_back_white);
    }

    /**
     * Carica i contenuti della singola news
     * @param id id della pagina (dell'articolo) a caricare
     */
    public void loadNews(long id){
        ContentApi.Companion.loadContent(getApplicationContext(),
                id, true, new ContentCallback() {
            @Override
            public void onFailure(String code) {
                // On failure the error is shown, the dialog is dismissed and the content stays
                // invisible.
                UiUtils.showError(Act_news.this, code);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(ContentItem result, long countryId) {

                // Mapping the item into a News lets bindNews read the same type as the intent
                // path.
                news = NewsMapper.fromContent(result);

                bindNews();
                loadingDialog.dismiss();
            }
        });

        // Shown right after the request is sent; each callback dismisses it.
        loadingDialog.show();
    }

    /**
     * Renderizza i dati remoti nella pagina
     */
    public void bindNews(){
        // Three y letters still print the full year, because SimpleDateFormat shortens the year
        // only when exactly two letters are used.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyy");

        // Titolo
        titleView.setText(news.getTitle());

        // Contenuto
        bodyView.setText(news.getContent());

        // Data di pubblicazione
        dateView.setText(df.format(news.getAvailable_at()));

        // Immagine con Glide, se la news ne ha
        if(news.getImages() != null && news.getImages().getValues() != null && !news.getImages().getValues().isEmpty())
            Glide.with(this)
                    .load(news.getImages().getFirstValue().getUrl())
                    .into(imageView);

        // Nasconde il link in caso sia nullo o vuoto
        if(news.getLink() == null)
            linkLayout.setVisibility(View.GONE);
        else if (news.getLink().isEmpty())
            linkLayout.setVisibility(View.GONE);

        // Needed only on the remote path; when the news came from the intent, the layout was never
        // hidden.
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reimposta l'animazione sulla chiusura della activity: da destra verso sinistra (swipe to back)
     */
    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish, so this pair of animations replaces the default exit.
        // Every close that goes through finish uses it, including the toolbar arrow.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Controlla il click sul pulsante "indietro" nella toolbar per fare il finish() dell'activity
     * @param item il tasto selezionato
     * @return l'azione per il tasto selezionato, ossia in questo caso di eseguire l'animazione di
     * chiusura
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closing through the overridden finish keeps the custom exit animation.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Imposta la tag dell'activity
     */
    @Override
    protected void onResume() {
        // The screen name is set on every resume, before super.onResume.
        AppUtils.setScreenName(this, getString(R.string.single_news));
        super.onResume();
    }
}
