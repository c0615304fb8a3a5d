/*
 * Builds the home screen as one RecyclerView list of HomeSection entries, where each section's
 * type number picks both the holder layout in onCreateViewHolder and the bind method in
 * onBindViewHolder. Sections that hold a nested list get a fresh backing list and child adapter on
 * each bind. The bind then sends a Firestore request, and the success callback fills that list in
 * place, notifying the child adapter per added row. The category, trending, slider and image
 * callbacks end by calling refreshHome, which tells the owning ActivityHomePage to show its
 * content.
 */
package com.welneren.welneren.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welneren.welneren.R;
import com.welneren.welneren.catalog.ActivityCatalog;
import com.welneren.welneren.catalog.CatalogAdapter;
import com.welneren.welneren.productpage.ActivityProductPage;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

import model.Product;

import models.HomeCategory;
import models.HomeSection;
import app.addon.ProductCardAdapter;

/**
 * Items are typed as Object, but getItemViewType and onBindViewHolder cast every position to
 * HomeSection, so any other object in the list throws ClassCastException.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, so the caller's later changes to this list show up once the caller
     * notifies the adapter.
     */
    private final List<Object> items;
    private final Context context;
    private final ActivityHomePage activity;

    private final FirebaseFirestore firestore;
    private final DocumentReference productsRef;

    public HomeAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;
        // The cast requires the context to be an ActivityHomePage. The same context is later cast
        // to the child adapters' listener interfaces, so that activity must implement those too.
        activity = (ActivityHomePage) context;
        firestore = FirebaseFirestore.getInstance();
        // Fixed document whose subcollections feed the grid, slider, deal of the day and
        // categories sections.
        productsRef = firestore.document("categories/products");
    }

    /**
     * Holder for type 2 sections: an optional title above a horizontal row of product cards.
     */
    public static class TrendingHolder extends RecyclerView.ViewHolder {
        private final RecyclerView trendingRecycler;
        private final TextView categoryNameView;
        TrendingHolder(@NonNull View itemView) {
            super(itemView);
            trendingRecycler = itemView.findViewById(R.id.home_recycler_view_trending);
            categoryNameView = itemView.findViewById(R.id.card_categoryName_tv_name);
        }
    }

    public static class DealOfTheDayHolder extends RecyclerView.ViewHolder {
        TextView productNameView;
        TextView productPriceView;
        TextView regularPriceView;
        TextView discountView;
        TextView avgRatingView;
        TextView reviewCountView;
        TextView skuView;
        RatingBar ratingBar;
        CardView cardView;
        ImageView productImageView;

        public DealOfTheDayHolder(@NonNull View itemView) {
            super(itemView);

            this.productNameView = itemView.findViewById(R.id.tv_productName);
            this.productPriceView = itemView.findViewById(R.id.tv_productPrice);
            this.regularPriceView = itemView.findViewById(R.id.tv_regularPrice) ;
            this.discountView = itemView.findViewById(R.id.tv_regularDiscount) ;
            this.avgRatingView = itemView.findViewById(R.id.activity_productpage_tv_avg_rating) ;
            this.reviewCountView = itemView.findViewById(R.id.activity_productpage_tv_product_raring_count) ;
            this.skuView = itemView.findViewById(R.id.tv_productSKU);
            this.ratingBar = itemView.findViewById(R.id.activity_productpage_rb_product_rating) ;

            // The strike-through is set once when the holder is created, so it stays on every time
            // the holder is rebound.
            this.regularPriceView.setPaintFlags(regularPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            //Card Initialization
            this.cardView = itemView.findViewById(R.id.card_catalog_cv_main);
            this.productImageView = itemView.findViewById(R.id.card_catalog_iv_product_image);
        }
    }
    /**
     * Holder for type 1 sections: a title above a 12-span grid of category cards.
     */
    public static  class CategoriesHolder extends RecyclerView.ViewHolder {
        private final RecyclerView categoriesRecycler;
        private final TextView categoryNameView;
        CategoriesHolder(@NonNull View itemView) {
            super(itemView);
            categoriesRecycler =  itemView.findViewById(R.id.home_recycler_view);
            categoryNameView = itemView.findViewById(R.id.card_categoryName_tv_name);
        }
    }
    /**
     * Holder for type 7 sections: a title with an optional icon at its start.
     */
    public static class CategoryNameHolder extends RecyclerView.ViewHolder {
        private final TextView categoryNameView;
        CategoryNameHolder(@NonNull View itemView) {
            super(itemView);
            categoryNameView = itemView.findViewById(R.id.card_categoryName_tv_name);
        }
    }
    public static class FooterHolder extends RecyclerView.ViewHolder {
        private final TextView termsView,privacyView;
        FooterHolder(@NonNull View itemView) {
            super(itemView);
            termsView = itemView.findViewById(R.id.activity_home_tv_terms_of_use);
            privacyView = itemView.findViewById(R.id.activity_home_tv_privacy_policy);
        }
    }
    public static class GridHolder extends RecyclerView.ViewHolder {
        private final RecyclerView gridRecycler;
        GridHolder(@NonNull View itemView) {
            super(itemView);
            gridRecycler =  itemView.findViewById(R.id.recycler_view);
        }
    }
    public static class SliderHolder extends RecyclerView.ViewHolder {
        private final RecyclerView sliderRecycler;
        SliderHolder(@NonNull View itemView) {
            super(itemView);
            sliderRecycler =  itemView.findViewById(R.id.slider_recycler_view);
        }
    }

    /**
     * The card wrapper is what bindImageItem hides when the referenced document does not exist.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final CardView imageCardView;
        ImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.card_home_iv);
            imageCardView = itemView.findViewById(R.id.cv_card_home_iv);
        }
    }
    public static class CategoryHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView categoryNameView;
        CategoryHeaderHolder(@NonNull View itemView) {
            super(itemView);
            categoryNameView = itemView.findViewById(R.id.card_categoryName_tv_name);
        }
    }

    // Percentage by which the price is below the regular price
    private int discountPercent(int price,int regular){
        // Worked example: price 80, regular 100 gives 20 * 100 / 100 = 20, truncated toward zero.
        // The base is the regular price. With regular 0 the double division gives Infinity, which
        // casts to Integer.MAX_VALUE; with both 0 it gives NaN, which casts to 0.
        return (int) ((double) ((regular - price) * 100) / regular);
    }

    /**
     * Returns false for null and for an activity that is destroyed or finishing, and true for any
     * other context, such as an application context. The Glide loads below are skipped when it
     * returns false, because they run in Firestore callbacks that can arrive after the activity
     * has closed.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
    return true;
    }

    //On Terms & Condition Clicked!(Footer View Listener)
    private void openTermsPage(View view){
        // Any app that handles ACTION_VIEW for a web address opens the page; startActivity throws
        // ActivityNotFoundException if no app does.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://shop.example/terms-and-conditions/"));
        context.startActivity(intent);
    }
    //On privacy Policy Clicked!(Footer view Listener)
    private void openPrivacyPage(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://shop.example/privacy-policy/"));
        context.startActivity(intent);
    }
    //Load grid view

    private static void loadGridItems(ArrayList<HomeCategory> gridItems, HomeGridAdapter gridAdapter, QuerySnapshot snapshot) {
        // Appends one HomeCategory per document, in the query's position order, and notifies the
        // grid adapter after each one.
        for (DocumentSnapshot gridItem : snapshot.getDocuments()) {

            gridItems.add(ActivityHomePage.buildCategory(gridItem));
            gridAdapter.notifyDataSetChanged();
        }

    }

    private void loadCatalogProducts(ArrayList<Product> products, ProductCardAdapter productCardAdapter,
                                     QuerySnapshot snapshot) {

        for (DocumentSnapshot document : snapshot.getDocuments()) {

            // The query limit means at most ten products arrive here.
            products.add(ActivityCatalog.toProduct(document));
            productCardAdapter.notifyDataSetChanged();
        }
        // Runs once after the loop, even when the query returned no documents.
        refreshHome();
    }
    private void openCategory(HomeSection model, View view  ) {
        // The section's reference travels as the categoryDocPath extra, so ActivityCatalog
        // receives the same value these sections use for their own reads.
        context.startActivity(new Intent(context, ActivityCatalog.class)
                .putExtra("categoryDocPath", model.getReference()));
    }

    private void bindImageItem(ImageHolder imageHolder, HomeSection model,
                               DocumentSnapshot document) {

        // A missing document hides the whole card rather than leaving an empty frame in the list.
        if (!document.exists()) {
            imageHolder.imageCardView.setVisibility(View.GONE);

        } else {
            // Shown again, as a recycled holder may have been hidden for a missing document.
            imageHolder.imageCardView.setVisibility(View.VISIBLE);
            // Without an image field the card stays visible but gets no image load and no click
            // listener from this bind.
            if (document.getString("image") != null) {
                if (isContextAlive(context))
                    Glide.with(context)

                            .load(document.getString("image"))
                            .thumbnail(0.1f)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().centerCrop())
                            .into(imageHolder.imageView);

                imageHolder.imageView.setOnClickListener( v -> openCategory(model, v));
            }
        }
        // Runs in both branches, so a missing image document still lets the page show.
        refreshHome();
    }

    private void openProductPage(String itemReference, View v) {
        Intent intent = new Intent(context, ActivityProductPage.class);
        // For the deal card this is the productRef path read from the deal document.
        intent.putExtra("itemReference", itemReference);
        context.startActivity(intent);
    }

    private void bindDealProduct(DealOfTheDayHolder dealHolder, String reference, DocumentSnapshot document) {
        // The product document is converted with the same helper that the catalog and trending
        // rows use.
        final  Product dealProduct = ActivityCatalog.toProduct(document);
        if (isContextAlive(context)) {
            Glide.with(context)
                    .load((dealProduct.getImages()).get(0))
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(dealHolder.productImageView);
        }
        // The pattern keeps at most two decimals and drops trailing zeros: 12.50 shows as 12.5 and
        // 19.999 rounds to 20.
        DecimalFormat df = new DecimalFormat("#.##");


        dealHolder.productNameView.setText(dealProduct.getName());
        // Selecting the name view lets a marquee-style TextView scroll a long name.
        dealHolder.productNameView.setSelected(true);
        // Set Product Price
        dealHolder.productPriceView.setText(df.format(dealProduct.getPrice()));
        // Set Regular Price
        dealHolder.regularPriceView.setText(context.getString(R.string.show_price_str, df.format(dealProduct.getRegularPrice())));
        // Calculate and Set discount%
        int discount = discountPercent(dealProduct.getPrice().intValue(),dealProduct.getRegularPrice().intValue());
        // Both prices were truncated by intValue() before the percentage was taken: 79.99 against
        // 100.50 becomes 79 against 100, which gives 21.
        dealHolder.discountView.setText(context.getString(R.string.show_discount_percent, discount));
        // Set Product SKU
        dealHolder.skuView.setText(context.getString(R.string.show_sku,dealProduct.getSku()));

        //Set Avg. Rating and Rating Count
        Double avg_rating = dealProduct.getAverageRating();
        Double reviews_count = dealProduct.getReviewCount();

        // A missing average shows 0.0 in the text and an empty rating bar, and a missing count
        // falls back to the zero-reviews string. Counts go through the same two-decimal format.
        dealHolder.avgRatingView.setText((avg_rating != null) ? String.valueOf(avg_rating) : "0.0");
        if (avg_rating != null) {
            dealHolder.ratingBar.setRating(avg_rating.floatValue());
        } else {
            dealHolder.ratingBar.setRating(0.0f);
        }
        if (reviews_count != null) {
            dealHolder.reviewCountView.setText(context.getString(R.string.show_reviews, df.format(reviews_count)));
        } else {
            dealHolder.reviewCountView.setText(R.string.zero_reviews);
        }
        // The click carries the product's document path, not its loaded fields.
        dealHolder.cardView.setOnClickListener(v -> openProductPage(reference, v));


    }
    /**
     * Showing the deal takes two reads: the fixed deal document supplies a productRef path, and
     * that product document is fetched next. Without productRef, nothing is bound.
     */
    private void loadDealOfTheDay(DealOfTheDayHolder dealHolder, DocumentSnapshot document) {
        String reference =  document.getString("productRef");
        if (reference != null) {
            firestore.document(reference).get()
                    .addOnSuccessListener(productDocument -> bindDealProduct(dealHolder, reference, productDocument));
        }
    }

    private void loadCategoryCards(List<HomeCategory> categoryCards, HomeCategoryAdapter homeCategoryAdapter, QuerySnapshot snapshot
                               ) {
        // Cards are added in the query's ascending position order. The grid's span lookup reads
        // this same list.
        for (DocumentSnapshot card : snapshot.getDocuments()) {
            categoryCards.add(ActivityHomePage.buildCategory(card));
            homeCategoryAdapter.notifyDataSetChanged();
        }
        // Runs after all cards are added, even for an empty result.
        refreshHome();
    }
    private void loadSliderImages(ArrayList<HomeCategory> sliderImages, HomeSliderAdapter sliderAdapter, QuerySnapshot snapshot
    ) {
        for (DocumentSnapshot sliderImage : snapshot.getDocuments()) {
            // Each document becomes one slide, in position order.
            sliderImages.add(ActivityHomePage.buildCategory(sliderImage));
            sliderAdapter.notifyDataSetChanged();
        }
        refreshHome();
    }

    private void bindCategoryHeader(CategoryHeaderHolder headerHolder,HomeSection model){
        // Type 6 sections only show the section title.
        headerHolder.categoryNameView.setText(model.getTitle());
    }

    private void bindCategoryName(CategoryNameHolder categoryNameHolder, HomeSection model) {
        // The icon is cleared first because a recycled holder may still show the previous
        // section's icon. An icon value of 0 means no icon, the same meaning
        // setCompoundDrawablesWithIntrinsicBounds gives to 0.
        categoryNameHolder.categoryNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        categoryNameHolder.categoryNameView.setText(model.getTitle());
        if (model.getIcon() != 0) {
            categoryNameHolder.categoryNameView.setCompoundDrawablesWithIntrinsicBounds(model.getIcon(), 0, 0, 0);
        }
    }

    private void bindFooter(FooterHolder footerHolder) {

        // Method references keep each footer click bound to this adapter's context.
        footerHolder.privacyView.setOnClickListener(this::openPrivacyPage);
        footerHolder.termsView.setOnClickListener(this::openTermsPage);
    }

    private void bindGridSection(GridHolder gridHolder) {
        // Each bind builds a new list, adapter and request, so rebinding a recycled holder
        // replaces the earlier row instead of appending to it.
        final ArrayList<HomeCategory> gridItems = new ArrayList<>();
        // The context is cast to the grid's click listener, so the activity receives the taps.
        HomeGridAdapter  gridAdapter = new HomeGridAdapter(context, gridItems, (HomeGridAdapter.OnItemClickListener) context);
        RecyclerView gridRecycler = gridHolder.gridRecycler;
        gridRecycler.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // A separate view pool for this nested list keeps its child holders from being shared with
        // other rows.
        gridRecycler.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        gridRecycler.setNestedScrollingEnabled(false);
        gridRecycler.setAdapter(gridAdapter);
        // PagerSnapHelper makes the horizontal row settle on one item per swipe.
        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(gridRecycler);
        productsRef.collection("grid")
                .orderBy("position")
                .get()
                .addOnSuccessListener(snapshot -> loadGridItems(gridItems, gridAdapter, snapshot));
    }

    private void bindTrendingRow(TrendingHolder trendingHolder, HomeSection model) {
        TextView categoryName = trendingHolder.categoryNameView;
        // With a null title, the view keeps whatever visibility its layout or an earlier bind gave
        // it.
        if (model.getTitle() != null) {
            categoryName.setVisibility(View.VISIBLE);
            categoryName.setText(model.getTitle());
        }
        // Connect products recycler view
        final ArrayList<Product> products = new ArrayList<>();
        // Product card taps go to the activity through its ProductClickListener cast.
        ProductCardAdapter productCardAdapter = new ProductCardAdapter(context, products
                , (CatalogAdapter.ProductClickListener) context);
        RecyclerView trendingRecycler = trendingHolder.trendingRecycler;
        trendingRecycler.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        trendingRecycler.setItemAnimator(new DefaultItemAnimator());
        trendingRecycler.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        trendingRecycler.setAdapter(productCardAdapter);

        // Loads up to ten products of the section's category, with the highest values of the
        // section's orderBy field first. Firestore needs a composite index for an equality filter
        // combined with orderBy on another field.
        firestore.collection("products")
                .whereEqualTo("category", model.getCategory())
                .orderBy(model.getOrderBy(), Query.Direction.DESCENDING)
                .limit(10L)
                .get()
                .addOnSuccessListener(snapshot -> loadCatalogProducts(products, productCardAdapter, snapshot));
    }


    private void bindImageSection(ImageHolder imageHolder, HomeSection model) {
        String imageReference = model.getReference();
        // Here the section's reference is a full document path. In categories sections it is
        // instead a subcollection name under categories/products.
        firestore.document(imageReference).get()
                .addOnSuccessListener(document -> bindImageItem(imageHolder, model, document));
    }

    private void bindDealOfTheDay(DealOfTheDayHolder dealHolder) {

        // Always reads the single document categories/products/deal_of_the_day/deal_of_the_day.
        productsRef.collection("deal_of_the_day")
                .document("deal_of_the_day")
                .get()
                .addOnSuccessListener(document -> {
                    loadDealOfTheDay(dealHolder, document);
                        });
    }
    private void bindCategoriesSection(CategoriesHolder categoriesHolder, HomeSection model) {
        categoriesHolder.categoryNameView.setText(model.getTitle());
        final List<HomeCategory> categoryCards = new ArrayList<>();
        HomeCategoryAdapter homeCategoryAdapter =
                new HomeCategoryAdapter(context, categoryCards, (HomeCategoryAdapter.CategoryItemListener) context);
        // Nested scrolling is off so the outer home list handles the scroll gestures.
        final RecyclerView categoriesRecycler =  categoriesHolder.categoriesRecycler;
        categoriesRecycler.setNestedScrollingEnabled(false);
        categoriesRecycler.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        // A 12-span grid, where each card's span comes from its HomeCategory. Span 4 fits three cards
        // per row and span 6 fits two. A span above 12 makes GridLayoutManager throw.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 12);
        // The lookup asks the adapter for each position's span from its live list, so cards added
        // later by loadCategoryCards get their own spans.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return homeCategoryAdapter.getSpanSize(position);
            }
        });
        categoriesRecycler.setLayoutManager(gridLayoutManager);
        categoriesRecycler.setAdapter(homeCategoryAdapter);
        // The section's reference names the subcollection under categories/products that holds its
        // cards.
        productsRef.collection(model.getReference())
                .orderBy("position", Query.Direction.ASCENDING)
                .get()
                .addOnSuccessListener(snapshot -> loadCategoryCards(categoryCards, homeCategoryAdapter, snapshot));       }

    private void bindSliderSection(SliderHolder sliderHolder) {
        final ArrayList<HomeCategory> sliderImages = new ArrayList<>();
        // Slide taps go to the activity through its SliderImageListener cast.
        final HomeSliderAdapter  sliderAdapter = new HomeSliderAdapter(context, sliderImages,
                (HomeSliderAdapter.SliderImageListener) context);
        final RecyclerView sliderRecycler = sliderHolder.sliderRecycler;
        sliderRecycler.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        sliderRecycler.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        sliderRecycler.setNestedScrollingEnabled(false);
        sliderRecycler.setAdapter(sliderAdapter);
        // Snapping to one slide per swipe makes the row behave like a pager.
        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(sliderRecycler);

        productsRef.collection("slider")
                .orderBy("position")
                .get()
                .addOnSuccessListener(snapshot -> loadSliderImages(sliderImages, sliderAdapter, snapshot));
    }

    //Refresh the home page after data successfully loaded!
    private void refreshHome(){
        // Several callbacks call this, so it may run more than once per page load.
        activity.showGrid();
    }

    //Get the Size of the list
    @Override
    public int getItemCount() {
        // Counts every entry, including footer and header sections.
        return items.size();
    }

    //Provide viewType
    @Override
    public int getItemViewType(int position) {
        // Section types 1 to 9 pass through unchanged as view types; any other type maps to -1.
        switch (((HomeSection) items.get(position)).getType()) {

            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;

            case 7:
                return 7;

            case 8:
                return 8;
            case 9:
                return 9;
            default:
                return -1;
        }
    }

    // Binding ViewHolder' Data to the Holder.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each type number must pair with the holder created for that same number in
        // onCreateViewHolder, or the cast throws. Types outside 1 to 9 bind nothing.
        final HomeSection model = (HomeSection) items.get(position);
        switch (model.getType()) {
            case 1:
                bindCategoriesSection((CategoriesHolder) holder, model);
                break;
            case 2:
                bindTrendingRow((TrendingHolder) holder, model);
                break;
            case 3:
                bindDealOfTheDay((DealOfTheDayHolder) holder);
                break;
            case 4:
                bindSliderSection((SliderHolder) holder);
                break;
            case 5:
                bindGridSection((GridHolder) holder);
                break;
            case 6:
                bindCategoryHeader((CategoryHeaderHolder) holder,model);
                break;
            case 7:
                 bindCategoryName((CategoryNameHolder) holder, model);
                break;
            case 8:
                bindImageSection((ImageHolder) holder, model);
                break;
            case 9:
                bindFooter((FooterHolder) holder);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        // Every layout is inflated with attachToRoot false, because RecyclerView adds the item
        // view to the parent itself.
        switch (viewType) {
            case 1:
                return new CategoriesHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.recyclerview_home_categories, parent, false));

            case 2:
                return new TrendingHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.recycler_home_horizontal, parent, false));
            case 3:
                return new DealOfTheDayHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.home_item_of_the_day, parent, false));
            case 4:
                return new SliderHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.recycler_home_slider, parent, false));
            case 5:
                return new GridHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.grid_home, parent, false));
            case 6:
                return new CategoryHeaderHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.home_category_header, parent, false));

            case 7:
                return new CategoryNameHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.home_category_header_name_only, parent, false));

            case 8:
                return new ImageHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.home_image_view, parent, false));
            case 9:
                return new FooterHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.footer_home, parent, false));

            default:
                return null;
        }
    }

}
