/*
 * Builds the home screen: a header and side menu styled from stored preferences, a banner
 * carousel, and a news list that can be filtered. onCreate reads the intent extras and branches on
 * them. PARAM01 sets the banner size and carousel settings, PARAM02 lists the banner images that a
 * worker thread downloads, PARAM03/PARAM04 give the banner tap targets, and PARAM05/PARAM06 give
 * the filter labels and codes. Each news request goes through ServerRequestTask with operation
 * "NEWSLIST". The reply comes back to handleDocument, which builds the adapter and the row click
 * handling. The fields newsResponse (its block number), selectedFilterIndex and filterValue1..5
 * are shared by the filter buttons, loadNews and the row handler. A Timer advances the banners
 * until onDestroy cancels it.
 */
package it.nbf.ipermediacliente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.nbf.menu.DefaultSettings;
import it.nbf.menu.MenuActivity;
import it.nbf.menu.MenuItem2;
import it.nbf.menu.NewsItem;
import it.nbf.menu.NewsResponse;
import it.nbf.menu.RequestParam;
import it.nbf.menu.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * This class does not declare task, online, checkConnection, loadMenuItems, the style*,
 * decodeStoredBitmap, cacheImageAndSave, tintDrawable, populateMenu, applyButtonColors,
 * hideKeyboard or exitOnDoubleBack members that it uses, so they are inherited through
 * MenuActivity. handleDocument overrides the callback that ServerRequestTask results reach.
 */
public class HomeActivity extends MenuActivity {
    //DECLARE VARIABLES
    private SharedPreferences preferences = null;
    /**
     * onCreate gives slideLayout and bannerPager the same height, chosen from the PARAM01 size
     * code, and makes filtersMainLayout fill the space that is left.
     */
    private LinearLayout headerLayout, slideLayout, mainLayout, filtersMainLayout, filtersLayout;
    /**
     * Holds the background GradientDrawable of filtersLayout. onCreate recolors it from pref_bc02
     * and passes it to applyButtonColors for the initial selection.
     */
    private GradientDrawable headerBackground;
    /**
     * The five filter buttons receive labels in declaration order. The fill loop in onCreate takes
     * the first button that is not yet VISIBLE, so it depends on them starting hidden or gone.
     */
    private Button menuButton, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5;
    private TextView titleText;
    private SlideMenu slideMenu;
    private ViewPager bannerPager;
    private CirclePageIndicator pageIndicator;
    /**
     * A number of seconds. The Timer gets it multiplied by 1000, and when PARAM01 has no usable
     * interval it stays at DefaultSettings.Menu.animationSeconds.
     */
    private Integer slideIntervalSeconds = DefaultSettings.Menu.animationSeconds;
    /**
     * swipeEnabled only decides whether the tap listener is attached to the pager.
     * autoSlideEnabled becomes true once PARAM01 has been read past its second field, and it stays
     * false if reading stops earlier.
     */
    private Boolean swipeEnabled = false, autoSlideEnabled = false;
    /**
     * Created only after banner images have loaded with auto sliding on. It stays null otherwise,
     * which is why onDestroy checks it before cancelling.
     */
    private Timer slideTimer;
    /**
     * targetValues and targetTypes are parallel arrays from PARAM03 and PARAM04, indexed by the
     * current banner page. filterLabels and filterValues are parallel arrays from PARAM05 and
     * PARAM06.
     */
    private String[] targetValues, targetTypes, filterValues, filterLabels;
    /**
     * Each slot holds the filter code of the matching button. loadNews turns the codes "01" to
     * "05" into request flags. A slot stays null when fewer values are supplied.
     */
    private String filterValue1, filterValue2, filterValue3, filterValue4, filterValue5;
    private BitmapDrawable menuLogoDrawable;
    private Bitmap menuIconBitmap;
    /**
     * The worker thread fills this list in PARAM02 order, leaving out any image that fails. The UI
     * thread reads it only after the thread's runOnUiThread step, and BannerPagerAdapter keeps the
     * same list object.
     */
    private ArrayList<Drawable> bannerDrawables = new ArrayList<Drawable>();
    private ListView newsListView;
    /**
     * loadNews builds a new list on every call. lastParam is only the most recently created
     * parameter. Each one is already in the list when lastParam is reassigned.
     */
    private List<RequestParam> requestParams;
    private RequestParam lastParam;
    /**
     * Shown without a cancel option while the banner images download, and dismissed by the UI
     * runnable posted at the end of the worker thread.
     */
    private ProgressDialog loadingDialog;
    private NewsAdapter newsAdapter;
    /**
     * Null until the first NEWSLIST reply has been parsed. loadNews reads its block number for
     * paging, and while it is null the block falls back to "1".
     */
    private NewsResponse newsResponse;
    private NewsItem selectedItem;
    /**
     * Passed into every NewsResponse that is built. The filter buttons clear it so that a newly
     * chosen filter starts from an empty list.
     */
    private List<NewsItem> newsItems = new LinkedList<NewsItem>();
    /**
     * Ranges from 0 to 4, set by filter buttons 1 to 5. The row click handler uses it to pick
     * which filterValueN a reload uses, and it starts at 0 so the first button's filter applies
     * before any click.
     */
    private Integer selectedFilterIndex = 0;
    private String statusFlag = "N";


    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //------ FUNCTION: to handle the document response ------
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void handleDocument(Boolean exec, Document d, String op, String err) {
        // Runs when a server request finishes. When exec is false the error text err is shown. Of
        // the operations, only "NEWSLIST" is processed, and the others are ignored without notice.
        // Any exception thrown while processing, such as a null op, ends in the generic
        // lbl_erroreope dialog instead of propagating.
        try {
            if (exec) {
                if (op.equals("NEWSLIST")) {
                    // The reply document is parsed together with the shared newsItems list. Every
                    // branch below reads the resulting newsResponse, and so do later calls to
                    // loadNews.
                    newsResponse = new NewsResponse(d, this, newsItems);
                    // A non-empty error message takes priority: it is only shown in a dialog, and
                    // the adapter and list stay as they were.
                    if (!newsResponse.getErrorMessage().equals("")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                        alertDialog.setMessage(newsResponse.getErrorMessage());
                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                    else {
                        // An empty message means the reply holds data to display. A non-empty
                        // message is shown on its own in the else branch without touching the
                        // list.
                        if (newsResponse.getMessage().equals("")) {
                            // A new adapter is built on every successful reply over
                            // newsResponse.getNewsList(). The click handler below removes rows
                            // from that same list, so the adapter positions and the list indexes
                            // stay in step.
                            newsAdapter = new NewsAdapter(HomeActivity.this, R.layout.newsrow_layout, newsResponse.getNewsList(), this);
                            newsListView.setAdapter(newsAdapter);

                            // A reply with an empty list does not replace the click listener, so a
                            // listener from an earlier reply stays attached to the ListView.
                            if (newsResponse.getNewsList().size() > 0) {
                                //APPLY ITEM CLICK LISTENER
                                AdapterView.OnItemClickListener adListener = new AdapterView.OnItemClickListener() {
                                    // Reads the captured fields each time it runs, so it always
                                    // works on the current newsResponse, newsAdapter and
                                    // selectedFilterIndex, not the values at the time it was
                                    // created.
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                        //RETRIEVE CLICKED ITEM
                                        selectedItem = (NewsItem)parent.getItemAtPosition(position);

                                        // A row whose type is "N" is not a news entry. It is
                                        // removed from the list, and the adapter is told so it
                                        // disappears at once. Then the next request is sent with
                                        // the currently selected filter, and its block number
                                        // comes from the current newsResponse.
                                        if (selectedItem.getRowType().equals("N")) {
                                            //UNLOAD ITEM FROM NEWS LIST
                                            newsResponse.getNewsList().remove(position);
                                            newsAdapter.notifyDataSetChanged();

                                            //RELOAD NEWS WITH THE SELECTED FILTER
                                            switch (selectedFilterIndex) {
                                                // selectedFilterIndex picks the matching filter
                                                // code. For example, after button 3 is tapped the
                                                // index is 2, so loadNews(filterValue3) runs. When
                                                // no filters are configured, filterValue1 is null
                                                // and case 0 sends the request with only the block
                                                // number.
                                                case 0:
                                                    loadNews(filterValue1);
                                                    break;
                                                case 1:
                                                    loadNews(filterValue2);
                                                    break;
                                                case 2:
                                                    loadNews(filterValue3);
                                                    break;
                                                case 3:
                                                    loadNews(filterValue4);
                                                    break;
                                                case 4:
                                                    loadNews(filterValue5);
                                                    break;
                                                // The shown buttons set only indexes 0 to 4, so this
                                                // branch sends no request.
                                                default:
                                                    break;
                                            }
                                        }
                                        else {
                                            //CHECK FOR SOCIAL EVENT
                                            if (selectedItem.getSocialType().equals("02") || selectedItem.getSocialType().equals("03") || selectedItem.getSocialType().equals("04")) {
                                                // The item id is split on "_" with limit -1, which
                                                // keeps empty trailing parts. For example, an id of
                                                // "123_456" gives parts ["123","456"], so the page
                                                // path becomes /123/posts/456. An id without "_"
                                                // yields one part, parts[1] throws, and the catch
                                                // shows the error dialog.
                                                try {
                                                    String[] parts = selectedItem.getId().split("_", -1);
                                                    String originalurl = "https://www.facebook.com/" + parts[0] + "/posts/" + parts[1];
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalurl));
                                                    // Asks the system to clear the opened viewer from
                                                    // this task when the task is reset, so returning to
                                                    // the app lands on this screen again.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                                    startActivity(intent);
                                                }
                                                catch (Exception e) {
                                                    // Reached when the id has the wrong shape or when
                                                    // startActivity finds no app able to view the URL.
                                                    // Both cases show the same generic message.
                                                    AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                                    alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }
                                            }
                                            else if (selectedItem.getSocialType().equals("05")) {
                                                try {
                                                    // For social type "05" the whole id is used as the
                                                    // event id, with no splitting.
                                                    String originalurl = "https://www.facebook.com/events/" + selectedItem.getId();
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalurl));
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                                    startActivity(intent);
                                                }
                                                catch (Exception e) {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                                    alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }
                                            }
                                            else if (selectedItem.getSocialType().equals("06") || selectedItem.getSocialType().equals("07")) {
                                                try {
                                                    // This uses an app-specific URI scheme, so it only
                                                    // opens if an installed app handles that scheme. If
                                                    // none does, startActivity throws and the catch
                                                    // below shows the generic error.
                                                    String originalurl = "twitter://status?status_id=" + selectedItem.getId();
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalurl));
                                                    startActivity(intent);
                                                }
                                                catch (Exception e) {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                                    alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }
                                            }
                                        }
                                    }
                                };

                                // Attached after the adapter so that taps on the rows just built
                                // go through the handler above.
                                newsListView.setOnItemClickListener(adListener);
                            }
                        }
                        else {
                            // A non-empty informational message from the reply is shown on its
                            // own, and the adapter set earlier in this call is not replaced.
                            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                            alertDialog.setMessage(newsResponse.getMessage());
                            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            }
            else {
                // The request itself failed. The caller's error text is shown unchanged, and the
                // list and newsResponse keep their earlier state.
                AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                alertDialog.setMessage(err);
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        }
        catch (Exception e) {
            // Catches anything thrown while building or showing the views above, including when
            // the reply fields are null. Only the generic error string is shown, never the
            // exception text.
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------


    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //------ FUNCTION: to open the selected target ------
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void openSelectedTarget() {
        // Runs on a banner tap. It reads the parallel PARAM03 target values and PARAM04 target
        // types, and picks the entry matching the pager's current page. Type "E" opens the value
        // as a URL, and type "I" maps a screen code to an activity. If either extra is absent,
        // getStringExtra returns null and the first equals call throws. The empty catch at the end
        // then leaves the method with nothing opened, and the same happens when the page index is
        // past the end of the arrays.
        try {
            //RETRIEVE INTENT EXTRA VARIABLES
            if (!getIntent().getStringExtra("PARAM03").equals("") && getIntent().getStringExtra("PARAM03") != null && !getIntent().getStringExtra("PARAM04").equals("") && getIntent().getStringExtra("PARAM04") != null) {
                //RETRIEVE TARGET INFOS
                targetValues = getIntent().getStringExtra("PARAM03").split("\\|", -1);
                // Splitting on "|" with limit -1 keeps empty entries. For example, "a||b" gives
                // three entries, so the entry count keeps matching the banner pages even when a
                // target is blank.
                targetTypes = getIntent().getStringExtra("PARAM04").split("\\|", -1);

                //CHECK TARGETS
                if (targetValues.length > 0 && targetTypes.length > 0 && targetValues.length == targetTypes.length) {
                    //ACTIVATE THE TARGET
                    if (targetTypes[bannerPager.getCurrentItem()].equals("E")) {
                        // For type "E" the value must be a URI string that some app can view. It
                        // is opened with ACTION_VIEW and this screen stays open.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetValues[bannerPager.getCurrentItem()])));
                    }
                    else if (targetTypes[bannerPager.getCurrentItem()].equals("I")) {
                        //INITIALIZE THE RECEIVING INFO
                        String passCode = "";
                        // For example, with PARAM04 "E|I|I", PARAM03 "url|CARD|MAP" and the pager
                        // on page 2, the type is "I" and the value is "MAP", so MappaActivity is
                        // chosen. An unrecognized value leaves intent null and passCode empty, and
                        // nothing is started.
                        Intent intent = null;

                        //GET THE RECEIVING INTENT CONTEXT
                        if (targetValues[bannerPager.getCurrentItem()].equals("CARD")) {
                            // Each branch sets passCode to the same code it matched, so the menu
                            // data below can be searched by action code for that screen's
                            // settings.
                            intent = new Intent(HomeActivity.this, CardDetailActivity.class);
                            passCode = "CARD";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("PDVLIST")) {
                            intent = new Intent(HomeActivity.this, PdvActivity.class);
                            passCode = "PDVLIST";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("MAP")) {
                            intent = new Intent(HomeActivity.this, MappaActivity.class);
                            passCode = "MAP";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("MOVLIST")) {
                            intent = new Intent(HomeActivity.this, MovimentoActivity.class);
                            passCode = "MOVLIST";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("CONTACTS")) {
                            intent = new Intent(HomeActivity.this, ContattiActivity.class);
                            passCode = "CONTACTS";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("PROFILE")) {
                            intent = new Intent(HomeActivity.this, ProfileActivity.class);
                            passCode = "PROFILE";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("CATALOG")) {
                            intent = new Intent(HomeActivity.this, CatalogoActivity.class);
                            passCode = "CATALOG";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("COUPONLIST")) {
                            intent = new Intent(HomeActivity.this, CouponActivity.class);
                            passCode = "COUPONLIST";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("REFERENZELIST")) {
                            intent = new Intent(HomeActivity.this, ReferenzeActivity.class);
                            passCode = "REFERENZELIST";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("CREDITS")) {
                            intent = new Intent(HomeActivity.this, InfoActivity.class);
                            passCode = "CREDITS";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("INVITEFRIEND")) {
                            intent = new Intent(HomeActivity.this, AmicoActivity.class);
                            passCode = "INVITEFRIEND";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("SETTINGS")) {
                            intent = new Intent(HomeActivity.this, PreferenceActivity.class);
                            passCode = "SETTINGS";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("PREMIOLIST")) {
                            intent = new Intent(HomeActivity.this, PremioActivity.class);
                            passCode = "PREMIOLIST";
                        }
                        else if (targetValues[bannerPager.getCurrentItem()].equals("NEWSLIST")) {
                            intent = new Intent(HomeActivity.this, NewsActivity.class);
                            passCode = "NEWSLIST";
                        }

                        //RETRIEVE MENU DATA
                        List<MenuItem2> menuItems = loadMenuItems("menu_data");

                        //CHECK FOR RECEIVING INTENT
                        for (int i = 0; i < menuItems.size(); i++) {
                            // The menu item whose action equals passCode supplies the title and
                            // PARAM01 to PARAM06 extras, so the target opens as if it had been
                            // picked from the side menu. If several items match, the last one's
                            // values remain, because putExtra overwrites the same keys.
                            if (menuItems.get(i).getAction().equals(passCode)) {
                                //PUT EXTRA VALUES IN THE RECEIVING INTENT
                                intent.putExtra("TITOLO", menuItems.get(i).getTitle());
                                intent.putExtra("PARAM01", menuItems.get(i).getParam01());
                                intent.putExtra("PARAM02", menuItems.get(i).getParam02());
                                intent.putExtra("PARAM03", menuItems.get(i).getParam03());
                                intent.putExtra("PARAM04", menuItems.get(i).getParam04());
                                intent.putExtra("PARAM05", menuItems.get(i).getParam05());
                                intent.putExtra("PARAM06", menuItems.get(i).getParam06());
                            }
                        }

                        //FINISH PRESENT ACTIVITY AND GO TO THE TARGET ONE
                        if (intent != null) {
                            // finish() is called before the new activity starts, so the home
                            // screen leaves the back stack and Back from the target does not
                            // return here.
                            finish();
                            startActivity(intent);
                        }
                    }
                }
            }
        }
        catch (Exception e) { ; }
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------


    ////////////////////////////////////////////////////////////////////////
    //////////////////////////// NEWS METHODS //////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //------ FUNCTION: to load the news list with the given filter --------
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void loadNews(String filter) {
        // Builds the parameters for a NEWSLIST request. The first is always "nbloc", taken from
        // the current reply's block number. A null filter sends nothing more. A code from "01" to
        // "05" adds the matching flag "v01" to "v05" set to "S", and any other code sends no
        // request. For example, filter "03" with block 2 gives [nbloc=2, v03=S]. The reply reaches
        // handleDocument through ServerRequestTask.
        try {
            requestParams = new ArrayList<RequestParam>();

            try {
                // Before the first reply, newsResponse is null and this throws. The catch then
                // asks for block 1, which is also what the filter buttons ask for after resetting
                // the block to 1.
                lastParam = new RequestParam("nbloc", newsResponse.getBlockNumber().toString());
            }
            catch (Exception e) {
                lastParam = new RequestParam("nbloc", "1");
            }
            // The block number is always the first parameter, ahead of any filter flag.
            requestParams.add(lastParam);

            //MANAGE FILTER TO SEND AND EXECUTE REQUEST
            if (filter == null) {
                // news without filters: only the block number, as the first request
                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            }
            else if (filter.equals("01")) {
                // Only one filter flag is sent per request. lastParam is reused for the flag after
                // the block parameter has already been added to the list.
                lastParam = new RequestParam("v01", "S");
                requestParams.add(lastParam);

                // The started task is stored in the inherited task field, replacing any task
                // stored earlier.
                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            }
            else if (filter.equals("02")) {
                lastParam = new RequestParam("v02", "S");
                requestParams.add(lastParam);

                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            }
            else if (filter.equals("03")) {
                lastParam = new RequestParam("v03", "S");
                requestParams.add(lastParam);

                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            }
            else if (filter.equals("04")) {
                lastParam = new RequestParam("v04", "S");
                requestParams.add(lastParam);

                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            }
            else if (filter.equals("05")) {
                lastParam = new RequestParam("v05", "S");
                requestParams.add(lastParam);

                task = new ServerRequestTask(this, "NEWSLIST", requestParams).execute();
            }
        }
        catch(Exception ex) { ; }
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    ////////////////////////////////////////////////////////////////////////
    //////////////////////////// NEWS METHODS //////////////////////////////
    ////////////////////////////////////////////////////////////////////////


    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //------ FUNCTION: to handle back pressed ------
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        //EXIT ON DOUBLE BACK
        exitOnDoubleBack();
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------


    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //------ OVERRIDE METHOD: onCreate ------
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order here matters: widgets are looked up, styled from preferences, the side menu is
        // built, and the network is checked. Only when the device is online are the banners, tap
        // handling and news requests set up from the intent extras.
        super.onCreate(savedInstanceState);
        // This layout must be set first so that every findViewById below finds a view.
        setContentView(R.layout.home_layout);

        //INITIALIZE SHARED PREFERENCES
        preferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);

        //INITIALIZE WIDGETS
        filterButton1 = (Button) findViewById(R.id.home_btnFiltro1);
        filterButton2 = (Button) findViewById(R.id.home_btnFiltro2);
        filterButton3 = (Button) findViewById(R.id.home_btnFiltro3);
        filterButton4 = (Button) findViewById(R.id.home_btnFiltro4);
        filterButton5 = (Button) findViewById(R.id.home_btnFiltro5);
        menuButton = (Button) findViewById(R.id.home_menuButton);
        titleText = (TextView) findViewById(R.id.home_txtTitle);
        mainLayout = (LinearLayout) findViewById(R.id.home_Layout);
        newsListView = (ListView) findViewById(R.id.lst_news);
        headerLayout = (LinearLayout) findViewById(R.id.home_Header);
        filtersLayout = (LinearLayout) findViewById(R.id.home_lytFiltri);
        filtersMainLayout = (LinearLayout) findViewById(R.id.home_lytFiltriMain);
        slideLayout = (LinearLayout) findViewById(R.id.home_lytSlideMain);
        bannerPager = (ViewPager) findViewById(R.id.home_viewPager);

        //RETRIEVE AND SET HEADER TEXT
        try {
            // The default home title is used only when this line throws, not when the extra is
            // merely absent.
            titleText.setText(getIntent().getStringExtra("TITOLO"));
        } catch (Exception ex) {
            titleText.setText(getResources().getString(R.string.title_home));
        }

        //STYLE HEADER, LAYOUT AND BUTTON
        styleHeader(headerLayout, titleText, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        styleLayout(mainLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        styleLayout(mainLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        // Each color preference falls back to its resource string when the key was never stored,
        // so a fresh install gets the built-in colors.
        styleButton(menuButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));

        //STYLE NEWS FILTERS LAYOUT
        headerBackground = (GradientDrawable) filtersLayout.getBackground();
        // Color.parseColor needs a complete color string, so the stored value from pref_bc02 is
        // joined to the lbl_prefcolor prefix before it is parsed.
        headerBackground.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

        //STYLE LIST VIEW
        try {
            // Divider styling is optional, and a failure here leaves the default divider instead
            // of stopping setup.
            styleDivider(newsListView, "C8C7CC", 1);
        }
        catch (Exception ex) { ; }

        //CHECK THE BUTTON TEXT OPTION
        if (!preferences.getString("pref_tb06", "").equals("")) {
            // When pref_tb06 holds text, the button shows that text and the icon branch below is
            // skipped.
            menuButton.setText(preferences.getString("pref_tb06", ""));
        }
        else {
            //RETRIEVE CUSTOM ICON FOR MENU BUTTON AND TINT IT
            try {
                // The custom icon named by pref_menuicon, or "ic_menu" by default, is decoded from
                // storage. If decoding fails, the catch uses the bundled ic_menu drawable instead.
                menuIconBitmap = decodeStoredBitmap(preferences.getString("pref_menuicon", "ic_menu"));
                menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIconBitmap), null, null, null);
                // The custom bitmap is scaled to the pixel size of the bundled ic_menu resource so
                // that any icon matches the default size. The tinted copy then replaces the
                // untinted one set just above.
                BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(menuIconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(bitmapdrawable, preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06))), null, null, null);
            }
            //OTHERWISE, APPLY DEFAULT ICON (AND TINT)
            catch (Exception e) {
                //APPLY ICON (AND TINT)
                menuIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
                // Fallback path: the bundled icon is used at its own size with the same pref_cb06
                // tint, so the button keeps its color.
                menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIconBitmap), null, null, null);
                BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), menuIconBitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(bitmapdrawable, preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06))), null, null, null);
            }
        }

        //MANAGE SLIDEMENU
        try {
            //INITIALIZING WIDGETS
            slideMenu = (SlideMenu)findViewById(R.id.home_slideMenu);

            //RETRIEVE CUSTOM VALUES
            try {
                // pref_tad03 holds a duration in seconds, which may be a decimal, and it is
                // converted to milliseconds. For example, "0.3" gives 300. When the key is unset,
                // parsing the empty default throws NumberFormatException, and the catch uses
                // DefaultSettings.Menu.animationSeconds × 1000.
                slideMenu.init(this, R.menu.activity_menu, this, (int)(1000 * Double.parseDouble(preferences.getString("pref_tad03", ""))), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            }
            catch (Exception e) {
                //STYLE SLIDEMENU WITH THE DEFAULT DURATION
                slideMenu.init(this, R.menu.activity_menu, this, 1000 * DefaultSettings.Menu.animationSeconds, getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            }

            //RETRIEVE CUSTOM SLIDEMENU IMAGE
            try {
                // The logo is decoded from the file named in pref_menulogo. If that fails, the
                // catch uses the bundled logo_menu, so menuLogoDrawable is always set before
                // populateMenu reads its bitmap.
                Bitmap bm = decodeStoredBitmap(preferences.getString("pref_menulogo", ""));
                menuLogoDrawable = new BitmapDrawable(getResources(), bm);
            }
            //OTHERWISE, APPLY DEFAULT IMAGE
            catch (Exception e) {
                menuLogoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
            }
            //POPULATE MENU
            populateMenu(slideMenu, getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), menuLogoDrawable.getBitmap());

            // Opens the side menu with the same two colors it was initialized with, read again
            // from preferences on each tap.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                }
            });
        }
        catch (Exception e) {
            // If any part of the side menu setup fails, the menu button is hidden. INVISIBLE keeps
            // its space in the header, so the title does not move.
            menuButton.setVisibility(View.INVISIBLE);
        }

        //CHECK FOR OFFLINE USE
        checkConnection();
        // The inherited online flag is refreshed by checkConnection just above. When offline, only
        // the dialog at the end runs, and no banners or news are requested.
        if (online) {
            //RETRIEVE INTENT EXTRA VARIABLES (BANNER LIST AND CAROUSEL SETTINGS)
            try {
                //RETRIEVE LAYOUT PARAMETERS FIRST
                String[] params = getIntent().getStringExtra("PARAM01").split("\\|", -1);
                // PARAM01 holds "|"-separated fields: size code, a second field, interval in
                // seconds, and the "S" swipe flag. For example, "M|S|5|S" gives a 200 dp banner, a
                // 5 s auto slide and tap handling. applyDimension converts dp to pixels, so 200 dp
                // on a density-2.0 screen is 400 px.
                if (params.length > 0) {
                    //RETRIEVE THE BANNER LAYOUT SIZE
                    if (params[0].equals("S")) {
                        //CHANGE RESOURCE LAYOUT PARAMETERS FOR SPECIFIC BANNER SIZE
                        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics())));
                        // The container gets the same height as the pager so the indicator area
                        // and the pager line up.
                        slideLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics())));
                        // The filters and news area takes the rest of the screen below the banner.
                        filtersMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                    else if (params[0].equals("M")) {
                        //CHANGE RESOURCE LAYOUT PARAMETERS FOR SPECIFIC BANNER SIZE
                        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics())));
                        slideLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics())));
                        filtersMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                    else if (params[0].equals("L")) {
                        //CHANGE RESOURCE LAYOUT PARAMETERS FOR SPECIFIC BANNER SIZE
                        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics())));
                        slideLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics())));
                        filtersMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                    else if (params[0].equals("XL")) {
                        //CHANGE RESOURCE LAYOUT PARAMETERS FOR SPECIFIC BANNER SIZE
                        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics())));
                        slideLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics())));
                        filtersMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                    else {
                        // Any size code other than S, M, L or XL gets the same 200 dp height as M.
                        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics())));
                        slideLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics())));
                        filtersMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                }

                //RETRIEVE SLIDING CAROUSEL INFORMATION
                if (!params[1].equals("") && params[1] != null) {
                    params[1].equals("S");
                }
                //AUTOSLIDING IS ALWAYS ENABLED
                autoSlideEnabled = true;
                // Any missing field throws ArrayIndexOutOfBoundsException, and the empty catch
                // keeps the values set so far. For example, PARAM01 "L" sets only the height:
                // reading params[1] throws, so autoSlideEnabled stays false and the interval and
                // swipe keep their defaults.
                if (!params[2].equals("") && params[2] != null) {
                    // The interval is whole seconds and is used for both the first delay and the
                    // period. "5" gives a slide every 5000 ms. A non-numeric value throws, keeps
                    // the default interval and skips the swipe setting.
                    slideIntervalSeconds = Integer.parseInt(params[2]);
                }
                else {
                    slideIntervalSeconds = DefaultSettings.Menu.animationSeconds;
                }
                if (!params[3].equals("") && params[3] != null) {
                    // Only exactly "S" turns on tap handling, and any other non-empty value turns
                    // it off.
                    swipeEnabled = (params[3].equals("S")) ? true : false;;
                }
                else {
                    swipeEnabled = false;
                }
            }
            catch (Exception e) { ; }

            //RETRIEVE PARAM02 EXTRA VARIABLE
            try {
                // A non-empty PARAM02 starts the banner download. An absent extra makes this
                // equals call throw, and the catch skips the dialog, the download and the carousel
                // entirely.
                if (!getIntent().getStringExtra("PARAM02").equals("") && getIntent().getStringExtra("PARAM02") != null) {
                    loadingDialog = new ProgressDialog(HomeActivity.this);
                    // The dialog cannot be cancelled, so it stays until the worker thread's UI
                    // runnable dismisses it after every image has been tried.
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    loadingDialog.setContentView(R.layout.activity_dialog);
                    LinearLayout dialogIndicatorLayout = (LinearLayout)loadingDialog.findViewById(R.id.dialog_layoutProgressBar);
                    ProgressBar dialogIndicatorBar;
                    //CUSTOMIZE PROGRESSBAR
                    if (preferences.getString("pref_ais10", "0").equals("0")) {
                        dialogIndicatorBar = new ProgressBar(HomeActivity.this, null, android.R.attr.progressBarStyle);
                        dialogIndicatorBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // setPadding takes raw pixels, so this is 10 px below the spinner whatever
                        // the screen density.
                        dialogIndicatorBar.setPadding(0, 0, 0, (10));
                        dialogIndicatorLayout.addView(dialogIndicatorBar);
                    }
                    else if (preferences.getString("pref_ais10", "1").equals("1")) {
                        dialogIndicatorBar = new ProgressBar(HomeActivity.this, null, android.R.attr.progressBarStyle);
                        dialogIndicatorBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        dialogIndicatorBar.setPadding(0, 0, 0, (10));
                        dialogIndicatorLayout.addView(dialogIndicatorBar);
                    }
                    else if (preferences.getString("pref_ais10", "").equals("2")) {
                        dialogIndicatorBar = new ProgressBar(HomeActivity.this, null, android.R.attr.progressBarStyleLarge);
                        dialogIndicatorBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        dialogIndicatorBar.setPadding(0, 0, 0, (10));
                        dialogIndicatorLayout.addView(dialogIndicatorBar);
                    }
                    TextView dialogDescrText = (TextView)loadingDialog.findViewById(R.id.dialog_txtDescr);
                    dialogDescrText.setText(getString(R.string.lbl_caricamento));

                    //RETRIEVE IMAGES FROM WEBSERVER USING A SEPARATED THREAD
                    new Thread(new Runnable() {
                        // Runs off the UI thread so that network downloads do not block the
                        // screen. Each entry of PARAM02 is a URL, and its cache name is the text
                        // after the last '/'. For example, an entry ending in "/banner1.jpg" is
                        // cached as "banner1.jpg".
                        public void run() {
                            //INITIALIZING IMAGE DATA INFO
                            String[] imageInfos = getIntent().getStringExtra("PARAM02").split("\\|", -1);
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);

                            //LOOP TO RETRIEVE ALL IMAGES OF THE LIST
                            if (imageInfos.length > 0) {
                                for (int i = 0; i < imageInfos.length; i++) {
                                    try {
                                        // Downloads the image and saves it under its file name,
                                        // with the same name passed as both the name and the
                                        // preference key.
                                        cacheImageAndSave(imageInfos[i], imageInfos[i].substring(imageInfos[i].lastIndexOf('/') + 1), imageInfos[i].substring(imageInfos[i].lastIndexOf('/') + 1));
                                        //READ THE SAVED IMAGE
                                        FileInputStream fisSlide = openFileInput(preferences.getString(imageInfos[i].substring(imageInfos[i].lastIndexOf('/') + 1), imageInfos[i].substring(imageInfos[i].lastIndexOf('/') + 1)));
                                        if (fisSlide != null) {
                                            //ADD NEW IMAGE IN THE LIST
                                            Bitmap bmSlide = BitmapFactory.decodeStream(fisSlide);
                                            // The stream is closed right after decoding. A failure
                                            // for one image skips only that image, so later images
                                            // move down one page. openSelectedTarget then uses the
                                            // target entry at the new page number.
                                            fisSlide.close();
                                            bannerDrawables.add(new BitmapDrawable(getResources(), bmSlide));
                                        }
                                    }
                                    catch (Exception e) { ; }
                                }
                            }

                            //POPULATE BANNER VIEW AFTER THE OPERATIONS DEFINED INTO THE THREAD
                            runOnUiThread(new Runnable() {
                                // The dialog is dismissed first, even when no image loaded, so the
                                // screen never stays blocked.
                                public void run() {
                                    //DISMISS LOADING DIALOG
                                    loadingDialog.dismiss();

                                    //MANAGE BANNER PAGE VIEW
                                    if (bannerDrawables.size() > 0) {
                                        //SET BANNER PAGER ADAPTER
                                        bannerPager.setAdapter(new BannerPagerAdapter(bannerDrawables));
                                        //INITIALIZE INDICATOR
                                        pageIndicator = (CirclePageIndicator) findViewById(R.id.home_indicator);
                                        // The dot indicator is wired only for two or more banners.
                                        // A single banner hides it, since there is nothing to page
                                        // through.
                                        if (bannerDrawables.size() > 1) {
                                            try {
                                                //APPLY INDICATOR COLOR
                                                pageIndicator.setFillColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                                                // setViewPager makes the indicator follow page
                                                // changes. Any failure here leaves the indicator
                                                // without a fill color or a pager but keeps the
                                                // carousel working.
                                                pageIndicator.setViewPager(bannerPager);
                                            }
                                            catch (Exception e) { ; }
                                        }
                                        else {
                                            // GONE also frees the indicator's space below the
                                            // single banner.
                                            pageIndicator.setVisibility(View.GONE);
                                        }

                                        //MANAGE AUTOSLIDING FUNCTION
                                        if (autoSlideEnabled) {
                                            // Timer tasks run on a background thread, so each step
                                            // is posted back to the UI thread. onDestroy cancels
                                            // the timer.
                                            slideTimer = new Timer();
                                            // The first step waits one full interval, and the
                                            // steps then repeat at that interval.
                                            slideTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            int nextItem;
                                                            //SLIDE TO THE NEXT IMAGE, BACK TO THE FIRST AFTER THE LAST
                                                            nextItem = (bannerPager.getCurrentItem() == bannerDrawables.size() - 1) ? 0 : bannerPager.getCurrentItem() + 1;
                                                            // The jump back to the first page is not animated,
                                                            // so the pager does not scroll backward across every
                                                            // page.
                                                            if (nextItem == 0) {
                                                                //NO ANIMATION
                                                                bannerPager.setCurrentItem(nextItem, false);
                                                            }
                                                            else {
                                                                //ANIMATED SLIDE
                                                                bannerPager.setCurrentItem(nextItem, true);
                                                            }
                                                        }
                                                    });
                                                }
                                            }, (1000 * slideIntervalSeconds), (1000 * slideIntervalSeconds));
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                }
            } catch (Exception e) { ; }

            //MANAGE BANNER TAP
            try {
                //OPEN THE BANNER TARGET ON TAP
                if (swipeEnabled) {
                    //SET TOUCH LISTENER ON PAGER
                    bannerPager.setOnTouchListener(new View.OnTouchListener() {
                        // Detects taps on the pager. The touch point is stored on DOWN, and an UP
                        // within 50 px on both axes opens the current banner's target. For
                        // example, a DOWN at (100,80) and an UP at (130,90) counts as a tap, while
                        // an UP at (160,80) does not.
                        private float downX;
                        private float downY;
                        // This is a fixed distance in raw pixels, not scaled by screen density.
                        private int touchSlop = 50;
                        public boolean onTouch(View v, MotionEvent e) {
                            switch (e.getAction()){
                                case MotionEvent.ACTION_DOWN:
                                    downX = e.getX();
                                    downY = e.getY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // MOVE returns false right away, so the pager still receives
                                    // the drag and swiping keeps working.
                                    return false;
                                case MotionEvent.ACTION_UP:
                                    // Both bounds are strict, so a finger that moved exactly 50 px
                                    // is not a tap.
                                    boolean isSameX = (downX + touchSlop > e.getX() && downX - touchSlop < e.getX()) ? true : false;
                                    boolean isSameY = (downY + touchSlop > e.getY() && downY - touchSlop < e.getY()) ? true : false;
                                    if(isSameX && isSameY){
                                        openSelectedTarget();
                                    }
                                    break;
                            }
                            // Returning false for every event leaves the pager's own touch
                            // handling in place, so tap detection never blocks paging.
                            return false;
                        }
                    });
                }
            } catch (Exception e) { ; }

            //CHECK FOR NEWS FILTERS PARAMETERS
            if (getIntent().getStringExtra("PARAM05") == null || getIntent().getStringExtra("PARAM05").equals("") || getIntent().getStringExtra("PARAM06") == null || getIntent().getStringExtra("PARAM06").equals("")) {
                //HIDE FILTERS LAYOUT
                filtersLayout.setVisibility(View.GONE);

                //NEWS WITHOUT FILTERS
                List<RequestParam> list = new ArrayList<RequestParam>();
                // The first unfiltered request asks for block 1. The filter branch below tests the
                // opposite condition, so exactly one of the two starts the news loading.
                list.add(new RequestParam("nbloc", "1")); //SET BLOC NUMBER TO 1

                // EXECUTE THE REQUEST TASK
                task = new ServerRequestTask(this, "NEWSLIST", list).execute();
            }

            //------------------------------------------------------------------------------------------------ NEWS METHODS -------------------------------------------------------------------------------

            //CHECK FOR NEWS LIST EXTRA VARIABLE
            if (getIntent().getStringExtra("PARAM05") != null && !getIntent().getStringExtra("PARAM05").equals("") && getIntent().getStringExtra("PARAM06") != null && !getIntent().getStringExtra("PARAM06").equals("")) {
                //RETRIEVE LABELS
                try {
                    //APPLY BUTTONS COLOR
                    applyButtonColors(0, headerBackground, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                    // Labels come from PARAM05 and codes from PARAM06, and position i of one
                    // matches position i of the other.
                    filterLabels = getIntent().getStringExtra("PARAM05").split("\\|", -1);
                    filterValues = getIntent().getStringExtra("PARAM06").split("\\|", -1);

                    //APPLY BUTTON TEXTS AND VALUES
                    for (int i = 0; i < filterValues.length; i++) {
                        // Each code goes to the first button that is not yet visible, so buttons
                        // fill in order 1 to 5. For example, PARAM05 "A|B" with PARAM06 "01|05"
                        // shows button 1 "A" with code "01" and button 2 "B" with code "05". From
                        // the sixth value on no branch matches, and the extra values are dropped.
                        try {
                            if (filterButton1.getVisibility() != View.VISIBLE) {
                                filterButton1.setVisibility(View.VISIBLE);
                                filterButton1.setText(filterLabels[i]);
                                filterValue1 = filterValues[i];
                            } else if (filterButton2.getVisibility() != View.VISIBLE) {
                                filterButton2.setVisibility(View.VISIBLE);
                                filterButton2.setText(filterLabels[i]);
                                filterValue2 = filterValues[i];
                            } else if (filterButton3.getVisibility() != View.VISIBLE) {
                                filterButton3.setVisibility(View.VISIBLE);
                                filterButton3.setText(filterLabels[i]);
                                filterValue3 = filterValues[i];
                            } else if (filterButton4.getVisibility() != View.VISIBLE) {
                                filterButton4.setVisibility(View.VISIBLE);
                                filterButton4.setText(filterLabels[i]);
                                filterValue4 = filterValues[i];
                            } else if (filterButton5.getVisibility() != View.VISIBLE) {
                                filterButton5.setVisibility(View.VISIBLE);
                                filterButton5.setText(filterLabels[i]);
                                filterValue5 = filterValues[i];
                            }
                        } catch (Exception e) { ; }
                    }
                }
                catch (Exception e) {
                    ;
                }

                //APPLY BUTTON LISTENERS
                filterButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //HIDE KEYBOARD
                        hideKeyboard();

                        //RESET NEWS LIST AND ADAPTER
                        newsItems.clear();
                        // Detaching the adapter empties the visible list until the reply arrives
                        // and handleDocument attaches a new adapter.
                        newsListView.setAdapter(null);

                        selectedFilterIndex = 0;

                        //PREPARE THE RESET OF THE NEWS LIST
                        try {
                            // Before the first reply newsResponse is null and this throws. That is
                            // harmless, because loadNews then falls back to block "1" on its own.
                            newsResponse.setBlockNumber(1); //SET BLOCK VALUE TO 1
                        } catch (Exception e) {
                            ;
                        }

                        //APPLY BUTTON COLOR
                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        //EXECUTE THE NEWS REQUEST
                        loadNews(filterValue1);
                    }
                });

                // Follows the same steps as button 1, using index 1 and filterValue2.
                filterButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //HIDE KEYBOARD
                        hideKeyboard();

                        //RESET NEWS LIST AND ADAPTER
                        newsItems.clear();
                        newsListView.setAdapter(null);

                        selectedFilterIndex = 1;

                        //PREPARE THE RESET OF THE NEWS LIST
                        try {
                            newsResponse.setBlockNumber(1); //SET BLOCK VALUE TO 1
                        } catch (Exception e) { ; }

                        //APPLY BUTTON COLOR
                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        //EXECUTE THE NEWS REQUEST
                        loadNews(filterValue2);
                    }
                });

                // Follows the same steps as button 1, using index 2 and filterValue3.
                filterButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //HIDE KEYBOARD
                        hideKeyboard();

                        //RESET NEWS LIST AND ADAPTER
                        newsItems.clear();
                        newsListView.setAdapter(null);

                        selectedFilterIndex = 2;

                        //PREPARE THE RESET OF THE NEWS LIST
                        try {
                            newsResponse.setBlockNumber(1); //SET BLOCK VALUE TO 1
                        } catch (Exception e) { ; }

                        //APPLY BUTTON COLOR
                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        //EXECUTE THE NEWS REQUEST
                        loadNews(filterValue3);
                    }
                });

                // Follows the same steps as button 1, using index 3 and filterValue4.
                filterButton4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //HIDE KEYBOARD
                        hideKeyboard();

                        //RESET NEWS LIST AND ADAPTER
                        newsItems.clear();
                        newsListView.setAdapter(null);

                        selectedFilterIndex = 3;

                        //PREPARE THE RESET OF THE NEWS LIST
                        try {
                            newsResponse.setBlockNumber(1); //SET BLOCK VALUE TO 1
                        } catch (Exception e) { ; }

                        //APPLY BUTTON COLOR
                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        //EXECUTE THE NEWS REQUEST
                        loadNews(filterValue4);
                    }
                });

                // Follows the same steps as button 1, using index 4 and filterValue5. After the
                // listeners are set, the first list loads with filterValue1, matching the initial
                // selectedFilterIndex of 0.
                filterButton5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //HIDE KEYBOARD
                        hideKeyboard();

                        //RESET NEWS LIST AND ADAPTER
                        newsItems.clear();
                        newsListView.setAdapter(null);

                        selectedFilterIndex = 4;

                        //PREPARE THE RESET OF THE NEWS LIST
                        try {
                            newsResponse.setBlockNumber(1); //SET BLOCK VALUE TO 1
                        } catch (Exception e) { ; }

                        //APPLY BUTTON COLOR
                        applyButtonColors(selectedFilterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        //EXECUTE THE NEWS REQUEST
                        loadNews(filterValue5);
                    }
                });

                //EXECUTE THE INITIAL NEWS LIST
                loadNews(filterValue1);
            }
        }
        else {
            // Only a notice is shown here. onResume runs right after onCreate, checks the
            // connection again, and moves an offline user to the preferences screen.
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
            alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------


    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //------ OVERRIDE METHOD: onOptionsItemSelected ------
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //ENABLE THE SLIDEMENU
        if (item.getItemId() == android.R.id.home) {
            // The action bar home item opens the same side menu as the header button, with the
            // same colors.
            slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
        }
        // The call is still passed to the superclass, so inherited menu handling also sees every
        // item.
        return super.onOptionsItemSelected(item);
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------


    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //------ OVERRIDE METHOD: onResume ------
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        //MANAGE RESUME
        super.onResume();

        //CHECK FOR NETWORK CONNECTION STATE
        checkConnection();
        // The connection is checked every time the screen returns to the foreground. When offline,
        // the preferences screen opens with the generic error text and this activity finishes, so
        // Back does not return to a screen without data.
        if (!online) {
            //SEND USER TO ACTIVITY PREFERENCES
            Intent intent = new Intent(HomeActivity.this, PreferenceActivity.class);
            // The preferences screen receives the error text under the "ERRDESCR" key.
            intent.putExtra("ERRDESCR", getResources().getString(R.string.lbl_erroreope));
            startActivity(intent);

            //FINISH CURRENT ACTIVITY
            finish();
        }
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------


    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //------ OVERRIDE METHOD: onDestroy ------
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        //STOP AUTOSLIDING
        if (slideTimer != null) slideTimer.cancel();
        // The timer is cancelled before the superclass teardown so no further slide steps are
        // scheduled for a destroyed screen.
        super.onDestroy();
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------


    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //------ CLASS FUNCTION: banner pager adapter ------
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private class BannerPagerAdapter extends PagerAdapter {
        /**
         * Holds the same list object that was passed to the constructor, so its contents are the
         * bannerDrawables filled by the worker thread.
         */
        private ArrayList<Drawable> drawables;

        /**
         * Called only after downloading has finished, so the list no longer changes while the
         * pager uses it.
         */
        public BannerPagerAdapter(ArrayList<Drawable> images) {
            drawables = images;
        }

        @Override
        public int getCount() {
            // There is one page per decoded banner image.
            return drawables.size();
        }

        @Override
        @SuppressLint("InlinedApi")
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is built as a new view and added to the container, and that view also
            // serves as the page key.
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view frees the page. instantiateItem builds it again when the user
            // scrolls back.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key is the view itself, so identity comparison is enough.
            return arg0 == arg1;
        }

        /**
         * Creates a full-size banner view for the image at the given position, adds it to the
         * pager, and returns it so the pager can match it later in isViewFromObject and
         * destroyItem.
         */
        @SuppressLint("InlinedApi")
        public View createPage(ViewGroup parent, int position) {
            //INITIALIZE THE BANNER VIEW
            BannerImageView bannerImage = new BannerImageView(parent.getContext(), false);
            //CHANGE THE DRAWABLE
            bannerImage.setImageDrawable(drawables.get(position));
            //ADD TO LAYOUT
            parent.addView(bannerImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The returned view is the object passed back to destroyItem and isViewFromObject.
            return bannerImage;
        }
    }
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
}
