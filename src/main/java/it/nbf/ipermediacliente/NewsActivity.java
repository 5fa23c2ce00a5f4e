/*
 * Shows a scrollable list of news rows loaded from a server, with an optional bar of up to five
 * filter buttons built from the intent extras PARAM02 (titles) and PARAM03 (codes). onCreate
 * styles the views from shared preferences, sets up the slide menu, checks the connection and,
 * when online, calls loadNews, which starts a ServerRequestTask of type NEWSLIST. handleDocument
 * takes a NEWSLIST document, parses it into a NewsResponse, binds a NewsAdapter, caches row images
 * and installs the row click handler. newsResult (last response and its block number), newsItems,
 * selectedFilterIndex and listOffset are shared between the filter buttons, the row clicks and
 * loadNews. A row of type "N" asks for the next block, and other rows open a Facebook or Twitter
 * link chosen by their social type.
 */
package it.nbf.ipermediacliente;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.menu.DefaultSettings;
import it.nbf.menu.MenuActivity;
import it.nbf.menu.NewsItem;
import it.nbf.menu.NewsResponse;
import it.nbf.menu.RequestParam;
import it.nbf.menu.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Relies on members it does not declare, such as task, online, checkConnection, cacheImage, the
 * style helpers and decodeStoredBitmap, so they come from MenuActivity or one of its ancestors.
 */
public class NewsActivity extends MenuActivity {
    /**
     * Rebuilt from scratch on every loadNews call, so parameters from an earlier request never
     * carry over.
     */
    private List<RequestParam> requestParams;
    /**
     * Stays null until the first NEWSLIST document arrives. Until then, loadNews falls back to
     * block "1" and the filter buttons skip resetting the block number.
     */
    private NewsResponse newsResult;
    private Button filterButton1;
    private Button filterButton2;
    private Button filterButton3;
    private Button filterButton4;
    private Button filterButton5;
    /**
     * Parallel arrays split from PARAM02 and PARAM03. Index i of paramTitles labels the button
     * that gets paramCodes[i].
     */
    private String[] paramTitles;
    private String[] paramCodes;
    /**
     * Each filter code stays null when fewer codes than buttons are supplied. loadNews(null) then
     * throws on equals inside its own try, so no request is sent.
     */
    private String firstFilterCode;
    private String secondFilterCode;
    private String thirdFilterCode;
    private String fourthFilterCode;
    private String fifthFilterCode;
    /**
     * List position restored after each rebind. It starts at 0, grows on every "N" row click and
     * is reset to 0 by any filter button.
     */
    private Integer listOffset = 0;
    /**
     * Block number written back into newsResult when a filter button is pressed, so the new filter
     * starts from its first block.
     */
    private Integer defaultPage = 1;
    private NewsAdapter newsAdapter;
    /**
     * Passed into every NewsResponse and cleared on each filter button press, so a new filter
     * starts from an empty list.
     */
    private List<NewsItem> newsItems = new LinkedList<>();
    private ListView newsList;
    private RequestParam currentParam;
    private SharedPreferences preferences;
    private NewsItem selectedItem;
    private SlideMenu slideMenu;
    private LinearLayout contentLayout;
    private BitmapDrawable logoDrawable;
    private TextView titleText;
    private LinearLayout headerLayout;
    private Button menuButton;
    private Bitmap menuIconBitmap;
    private LinearLayout filtersLayout;
    private GradientDrawable filtersBackground;
    /**
     * Range 0 to 4, matching filterButton1 to filterButton5. It picks which filter code an "N" row
     * click reloads. It stays 0 when the filter bar is hidden, so firstFilterCode ("01") is used.
     */
    private Integer selectedFilterIndex = 0;


    /**
     * Handles only documents whose requestType is "NEWSLIST". A server error message, then a
     * server information message, each take priority over showing the list. Any exception thrown
     * along the way, including a null message getter or requestType, ends in the generic
     * lbl_erroreope dialog of the outer catch.
     */
    @Override
    public void handleDocument(Boolean success, Document document, String requestType, final String errorMessage) {
        try {

            // The flag is true on success. The false branch only shows errorMessage.
            if (success) {
                // Any other request type is ignored, with no dialog and no change to the list.
                if (requestType.equals("NEWSLIST")) {
                    newsResult = new NewsResponse(document, this, newsItems);

                    // A non-empty error from the parsed response is shown alone. The list and its
                    // click listener are left as they were.
                    if (!newsResult.getErrorMessage().equals("")) {
                        AlertDialog alert = new AlertDialog.Builder(this).create();
                        alert.setMessage(newsResult.getErrorMessage());
                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    } else {
                        // Reached only when there is no error. A non-empty informational message
                        // also replaces the list update.
                        if (!(newsResult.getMessage().equals(""))) {
                            AlertDialog alert = new AlertDialog.Builder(this).create();
                            alert.setMessage(newsResult.getMessage());
                            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                        } else {
                            // A new adapter is built for every successful response from
                            // getNewsList, so the rows shown are whatever that list holds at this
                            // moment.
                            newsAdapter = new NewsAdapter(this, R.layout.newsrow_layout, newsResult.getNewsList(), this);
                            // mostro la lista dei news
                            newsList.setAdapter(newsAdapter);
                            try{
                                // Scrolls to the position saved by the last "N" row click. A
                                // failure is swallowed so the list still shows, just at its
                                // default position.
                                newsList.setSelection(listOffset);
                            }
                            catch(Exception setp){}
                            //caching immagini
                            if (newsResult.getNewsList().size() > 0) {
                                // Runs only for a non-empty list. An empty result caches nothing
                                // and does not reinstall the click listener. The same key is
                                // passed twice, e.g. id "123" gives "pref_news123" for both
                                // arguments.
                                for (int i = 0; i < newsResult.getNewsList().size(); i++) {
                                    cacheImage(newsResult.getNewsList().get(i).getImageUrl(), "pref_news" + newsResult.getNewsList().get(i).getId(), "pref_news" + newsResult.getNewsList().get(i).getId(), newsResult.getNewsList().get(i).getId());
                                }

                                //lista
                                newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    // Dispatches on the clicked row. Type "N" loads more.
                                    // Otherwise social types "02"-"04" and "05" open Facebook URLs
                                    // and "06"/"07" open Twitter. Any other social type does
                                    // nothing.
                                    public void onItemClick(AdapterView<?> parent, final View view,
                                                            int position, long id) {
                                        selectedItem = (NewsItem) parent.getItemAtPosition(position);
                                        // The "N" row is removed from the shown list before the
                                        // next block is requested, so it does not stay among the
                                        // appended rows.
                                        if (selectedItem.getRowType().equals("N")) {
                                            newsResult.getNewsList().remove(position);
                                            newsAdapter.notifyDataSetChanged();
                                            // An index outside 0 to 4 matches no case and sends no
                                            // request, though listOffset below is still advanced.
                                            switch (selectedFilterIndex) {
                                                case 0:
                                                    loadNews(firstFilterCode);
                                                    break;
                                                case 1:
                                                    loadNews(secondFilterCode);
                                                    break;
                                                case 2:
                                                    loadNews(thirdFilterCode);
                                                    break;
                                                case 3:
                                                    loadNews(fourthFilterCode);
                                                    break;
                                                case 4:
                                                    loadNews(fifthFilterCode);
                                                    break;
                                            }
                                            // Uses the newsResult held at click time, not the
                                            // response to the request just started. Example with
                                            // block size 10: at block number 2 the offset grows by
                                            // 9, e.g. 0 to 9, and at any other block number by 10,
                                            // e.g. 9 to 19.
                                            if (newsResult.getBlockNumber() == 2)
                                                listOffset = listOffset + (newsResult.getBlockSize() - 1);
                                            else
                                                listOffset = listOffset + newsResult.getBlockSize();
                                        } else if ((selectedItem.getSocialType().equals("02") || selectedItem.getSocialType().equals("03") || selectedItem.getSocialType().equals("04"))) {
                                            try {
                                                String[] idFacebook= selectedItem.getId().split("_",-1);
                                                String link1 = "https://www.facebook.com/" + idFacebook[0] + "/posts/" + idFacebook[1] ;
                                                Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(link1));
                                                // FLAG_ACTIVITY_NEW_DOCUMENT asks the system to open
                                                // the link as a separate document entry rather than
                                                // inside this activity's task.
                                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                                startActivity(i1);
                                            } catch (Exception errorDetailOpen) {
                                                // NewsActivity.this is needed because plain this
                                                // here refers to the anonymous click listener, not a
                                                // Context.
                                                AlertDialog alert = new AlertDialog.Builder(NewsActivity.this).create();
                                                alert.setMessage(getString(R.string.lbl_erroreope));
                                                alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });
                                                alert.show();
                                            }
                                        } else if (selectedItem.getSocialType().equals("05")) {
                                            try {
                                                // The whole id is used as the event path segment,
                                                // with no splitting as done for posts.
                                                String link1 = "https://www.facebook.com/events/" + selectedItem.getId();
                                                Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(link1));
                                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                                startActivity(i1);
                                            } catch (Exception errorDetailOpen) {
                                                AlertDialog alert = new AlertDialog.Builder(NewsActivity.this).create();
                                                alert.setMessage(getString(R.string.lbl_erroreope));
                                                alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });
                                                alert.show();
                                            }
                                        } else if ((selectedItem.getSocialType().equals("06") || selectedItem.getSocialType().equals("07"))) {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("twitter://status?status_id=" + selectedItem.getId())));
                                            } catch (Exception errorDetailOpen) {
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                }
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setMessage(errorMessage);
                alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        } catch (Exception ex) {
            // Catches anything thrown while parsing, binding or caching and reports it with the
            // generic lbl_erroreope text instead of the underlying message.
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(this.getString(R.string.lbl_erroreope));
            alert.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }

    /**
     * Builds a NEWSLIST request with "nbloc" set to the current block number, falling back to "1"
     * when there is no response yet, plus a single "vNN"="S" flag for the given code. Only codes
     * "01" to "05" send a request. Any other code, or null, sends nothing, because the null case
     * fails on equals and the exception is swallowed.
     */
    public void loadNews(String filterCode) {
        try {
            // The "nbloc" entry is always added first, then at most one filter flag.
            requestParams = new ArrayList<RequestParam>();
            try {
                // Reads the block number as stored in the current response, without incrementing
                // it. A null newsResult or block number throws and selects "1" instead.
                currentParam = new RequestParam("nbloc", newsResult.getBlockNumber().toString());
            } catch (Exception numbloc) {
                currentParam = new RequestParam("nbloc", "1");
            }
            requestParams.add(currentParam);
            if (filterCode.equals("01")) {
                currentParam = new RequestParam("v01", "S");
                requestParams.add(currentParam);
                // Only the most recent task is kept in the inherited task field; each call
                // overwrites it.
                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            } else if (filterCode.equals("02")) {
                currentParam = new RequestParam("v02", "S");
                requestParams.add(currentParam);
                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            } else if (filterCode.equals("03")) {
                currentParam = new RequestParam("v03", "S");
                requestParams.add(currentParam);
                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            } else if (filterCode.equals("04")) {
                currentParam = new RequestParam("v04", "S");
                requestParams.add(currentParam);
                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            } else if (filterCode.equals("05")) {
                currentParam = new RequestParam("v05", "S");
                requestParams.add(currentParam);
                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * super.onBackPressed is not called, so back presses go only through the inherited
     * exitOnDoubleBack helper.
     */
    @Override
    public void onBackPressed() {
        // azioni da eseguire al tasto back

        exitOnDoubleBack();

    }

    /**
     * Order matters: setContentView must come before every findViewById, styling needs the found
     * views, and loading comes last, after the connection check. The button listeners are attached
     * only in the online branch with both filter extras present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_layout);
        // carico preferenze
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        newsList = (ListView) findViewById(R.id.lst_news);

        // Lookups return null for ids absent from news_layout, and the later calls on these views
        // would then throw.
        titleText = (TextView) findViewById(R.id.news_txtTitle);
        contentLayout = (LinearLayout) findViewById(R.id.news_Layout);
        headerLayout = (LinearLayout) findViewById(R.id.news_Header);
        // recupero filtri
        filterButton1 = (Button) findViewById(R.id.news_btnFiltro1);
        filterButton2 = (Button) findViewById(R.id.news_btnFiltro2);
        filterButton3 = (Button) findViewById(R.id.news_btnFiltro3);
        filterButton4 = (Button) findViewById(R.id.news_btnFiltro4);
        filterButton5 = (Button) findViewById(R.id.news_btnFiltro5);
        filtersLayout = (LinearLayout) findViewById(R.id.news_lytFiltri);


        menuButton = (Button) findViewById(R.id.news_menuButton);

        try {
            // getStringExtra returns null rather than throwing when TITOLO is absent, so the
            // fallback title applies only if the call chain itself throws.
            titleText.setText(getIntent().getStringExtra("TITOLO"));
        } catch (Exception ex) {
            titleText.setText(getResources().getString(R.string.title_news));
        }
        // applica stili


        styleHeader(headerLayout, titleText, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        // Every color comes from a preference key, with the matching string resource as the
        // default when the key is unset.
        styleLayout(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        styleButton(menuButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
        // Outside any try, so news_lytFiltri must have a GradientDrawable background or onCreate
        // fails on this cast.
        filtersBackground = (GradientDrawable)filtersLayout.getBackground();
        // The stored value is appended to the lbl_prefcolor prefix before parsing.
        // Color.parseColor throws IllegalArgumentException on a malformed result, and nothing here
        // catches it.
        filtersBackground.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

        try {
            // Divider color "C8C7CC" with height 1. A failure is ignored and the list keeps its
            // default divider.
            styleDivider(newsList, "C8C7CC", 1);
        } catch (Exception stilediv) {
        }



        //imposto icona menu
        if (!preferences.getString("pref_tb06", "").equals("")) {
            // A non-empty pref_tb06 shows as button text, and then no icon is set at all.
            menuButton.setText(preferences.getString("pref_tb06", ""));
        } else {
            try {
                // imposto immagine icona menu
                menuIconBitmap = decodeStoredBitmap(preferences.getString("pref_menuicon", "ic_menu"));
                // The stored icon is scaled to the exact pixel size of the bundled ic_menu and
                // then tinted with pref_cb06. If decoding fails or returns null, the scaling
                // throws and the catch below uses the bundled icon instead.
                BitmapDrawable menuIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(menuIconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(menuIcon, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            } catch (Exception menuInsideButton) {
                // Falls back to the bundled icon. The untinted drawable is set first and then
                // immediately replaced by a tinted copy.
                menuIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
                // imposto immagine icona menu di default
                BitmapDrawable menuIcon = new BitmapDrawable(getResources(), menuIconBitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(menuIcon, null, null, null);
                menuIcon = new BitmapDrawable(getResources(), menuIconBitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(menuIcon, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            }
        }
        //applica menu
        try {
            // Any exception left uncaught in this block hides the menu button instead of failing
            // onCreate.
            slideMenu = (SlideMenu) findViewById(R.id.news_slideMenu);

            // pref_tad03 holds seconds as a decimal string, converted to milliseconds, e.g. "0.5"
            // becomes 500. The empty default throws NumberFormatException, which selects
            // DefaultSettings.Menu.animationSeconds * 1000.
            try {
                // applico menu slide con animazione custom e colori
                slideMenu.init(this,
                        R.menu.activity_menu,
                        this,
                        (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000),
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            } catch (Exception animationError) {
                // animazione default + colori
                slideMenu.init(this,
                        R.menu.activity_menu,
                        this,
                        DefaultSettings.Menu.animationSeconds * 1000,
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            }
            try {
                // imposto immagine logo menu
                Bitmap logoToLoad = decodeStoredBitmap(preferences.getString("pref_menulogo", ""));
                // An empty or undecodable pref_menulogo leads, through an exception, to the
                // bundled logo_menu image.
                logoDrawable = new BitmapDrawable(getResources(), logoToLoad);
            } catch (Exception errorLoadLogo) {
                logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
            }
            //popolo menu
            populateMenu(slideMenu, getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());

            //azione bottone per menu slide
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Colors are read again from preferences on every click, so changed
                    // preferences apply the next time the menu opens.
                    slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                }
            });
        } catch (Exception e) {
            // in caso di errore nascondo il bottone del menu
            menuButton.setVisibility(View.INVISIBLE);
        }

        // controllo connessione
        checkConnection();
        // carico news
        if (online) {
            // The filter bar is shown only when both PARAM02 and PARAM03 are non-empty. Otherwise
            // it is hidden, code "01" is loaded and no filter button listeners are attached.
            if (getIntent().getStringExtra("PARAM02") == null || getIntent().getStringExtra("PARAM02").equals("") || getIntent().getStringExtra("PARAM03") == null || getIntent().getStringExtra("PARAM03").equals(""))  {
                filtersLayout.setVisibility(View.GONE);
                firstFilterCode = "01";
                loadNews(firstFilterCode);
            }
            else {
                try {
                    // The first button is highlighted as the active filter before the buttons are
                    // labelled.
                    applyButtonColors(0, filtersBackground, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                    // Limit -1 keeps trailing empty fields, e.g. "A|B|" gives three titles, the
                    // last one empty.
                    paramTitles = getIntent().getStringExtra("PARAM02").split("\\|", -1);
                    paramCodes = getIntent().getStringExtra("PARAM03").split("\\|", -1);
                    // Each code fills the first button that is not yet visible, so buttons must
                    // start non-visible in the layout. Codes after the fifth match no branch and
                    // are dropped. If titles run short, the button is made visible before
                    // paramTitles[i] throws, so it stays without text and without a code.
                    for (int i = 0; i < paramCodes.length; i++) {
                        try {
                            if (filterButton1.getVisibility() != View.VISIBLE) {
                                filterButton1.setVisibility(View.VISIBLE);
                                filterButton1.setText(paramTitles[i]);
                                firstFilterCode = paramCodes[i];
                            } else if (filterButton2.getVisibility() != View.VISIBLE) {
                                filterButton2.setVisibility(View.VISIBLE);
                                filterButton2.setText(paramTitles[i]);
                                secondFilterCode = paramCodes[i];
                            } else if (filterButton3.getVisibility() != View.VISIBLE) {
                                filterButton3.setVisibility(View.VISIBLE);
                                filterButton3.setText(paramTitles[i]);
                                thirdFilterCode = paramCodes[i];
                            } else if (filterButton4.getVisibility() != View.VISIBLE) {
                                filterButton4.setVisibility(View.VISIBLE);
                                filterButton4.setText(paramTitles[i]);
                                fourthFilterCode = paramCodes[i];
                            } else if (filterButton5.getVisibility() != View.VISIBLE) {
                                filterButton5.setVisibility(View.VISIBLE);
                                filterButton5.setText(paramTitles[i]);
                                fifthFilterCode = paramCodes[i];
                            }
                        } catch (Exception filtertext) {
                        }
                    }
                    // The initial request always uses the first button's code, which matches
                    // selectedFilterIndex 0.
                    loadNews(firstFilterCode);
                } catch (Exception filters) {

                }


                // Resets the shared paging state in this order: clear rows, detach the adapter,
                // set the index, zero the offset and restore block 1, then recolor and reload.
                // Restoring the block number is skipped silently when no response has arrived yet.
                filterButton1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideKeyboard();
                        newsItems.clear();
                        newsList.setAdapter(null);
                        selectedFilterIndex = 0;
                        listOffset = 0;
                        try {
                            newsResult.setBlockNumber(defaultPage);
                        } catch (Exception btnarchivio) {
                        }

                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadNews(firstFilterCode);
                    }
                });
                // Same reset as the first button, with index 1, so later "N" row clicks reload
                // secondFilterCode.
                filterButton2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideKeyboard();
                        newsItems.clear();
                        newsList.setAdapter(null);
                        selectedFilterIndex = 1;
                        listOffset = 0;
                        try {
                            newsResult.setBlockNumber(defaultPage);
                        } catch (Exception btnarchivio) {
                        }

                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadNews(secondFilterCode);
                    }
                });
                // Same reset with index 2. A null thirdFilterCode, when fewer than three codes
                // were given, makes loadNews send nothing.
                filterButton3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideKeyboard();
                        newsItems.clear();
                        newsList.setAdapter(null);
                        selectedFilterIndex = 2;
                        listOffset = 0;
                        try {
                            newsResult.setBlockNumber(defaultPage);
                        } catch (Exception btnarchivio) {
                        }

                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadNews(thirdFilterCode);
                    }
                });
                // Same reset with index 3, loading fourthFilterCode.
                filterButton4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideKeyboard();
                        newsItems.clear();
                        newsList.setAdapter(null);
                        selectedFilterIndex = 3;
                        listOffset = 0;
                        try {
                            newsResult.setBlockNumber(defaultPage);
                        } catch (Exception btnarchivio) {
                        }


                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadNews(fourthFilterCode);
                    }
                });
                // Same reset with index 4, the highest value the "N" row switch handles, loading
                // fifthFilterCode.
                filterButton5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideKeyboard();
                        newsItems.clear();
                        newsList.setAdapter(null);
                        selectedFilterIndex = 4;
                        listOffset = 0;
                        try {
                            newsResult.setBlockNumber(defaultPage);
                        } catch (Exception btnarchivio) {
                        }


                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadNews(fifthFilterCode);
                    }
                });
            }
        } else {
            // avviso utente che l'app richiede la connessione
            AlertDialog alert = new AlertDialog.Builder(this).create();
            // Offline start: only this dialog is shown. No request is made and no filter or row
            // listeners are attached.
            alert.setMessage(getString(R.string.msg_alert_offline_ko));
            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home item opens the slide menu with the same preference colors as
                // the menu button. The super call still runs afterwards.
                slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // controllo connessione

        super.onResume();
        // Only checks the connection again. No news is requested here, so returning online does
        // not reload a list that failed to load in onCreate.
        checkConnection();
    }
}
