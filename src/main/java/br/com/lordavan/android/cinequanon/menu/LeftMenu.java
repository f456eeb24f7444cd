/*
 * Builds and drives the sliding left menu: a fixed list of profile, header and option rows, plus a
 * two-tab search overlay for movies and users. The constructor registers the object on the shared
 * event bus, and createSlidingMenu must run before the bus handlers or public methods are used,
 * because it creates the SlidingMenu, adapter, list and search views they all touch. Bus events
 * update unread badges, open or close the menu, and open user profiles. List clicks and
 * selectOption both go through handleMenuClick, which maps an id to a MenuItem and either runs an
 * action or swaps the main fragment once the menu is closing. The search tab index and term are
 * shared between the text field listeners, the tab indicator and the tab adapter.
 */
package br.com.lordavan.android.cinequanon.menu;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.base.BaseMenuActivity;
import br.com.lordavan.android.cinequanon.adapter.LeftMenuTabAdapter;
import br.com.lordavan.android.cinequanon.adapter.MenuAdapter;
import br.com.lordavan.android.cinequanon.enums.MenuItem;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineUserFragment;
import br.com.lordavan.android.cinequanon.helper.AppFeedbackHelper;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.interfaces.MenuItemInterface;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.UserProfileData;
import br.com.lordavan.android.cinequanon.model.event.EventMenuToggle;
import br.com.lordavan.android.cinequanon.model.event.EventNewsUnread;
import br.com.lordavan.android.cinequanon.model.event.EventNotificationRead;
import br.com.lordavan.android.cinequanon.model.event.EventNotificationReceived;
import br.com.lordavan.android.cinequanon.model.event.EventRefreshFragment;
import br.com.lordavan.android.cinequanon.model.event.EventUserProfileView;
import br.com.lordavan.android.cinequanon.model.menu.HeaderItem;
import br.com.lordavan.android.cinequanon.model.menu.OptionItem;
import br.com.lordavan.android.cinequanon.model.menu.ProfileItem;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.DialogHelper;
import br.com.lordavan.commons.helper.FragmentHelper;
import br.com.lordavan.commons.helper.KeyboardHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.listener.DialogButtonListener;
import br.com.lordavan.commons.view.ClearableEditText;

import com.androidquery.AQuery;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LeftMenu {

	/**
	 * Milliseconds that handleMenuClick waits, through postDelayed on the menu, before swapping or
	 * refreshing the main fragment.
	 */
	public static final int MENU_DELAY = 300;
	
	private static final String TAG = "LeftMenu";
 
	/**
	 * Host activity; supplies the views, the fragment manager and the class of the fragment now
	 * shown.
	 */
	private final BaseMenuActivity activity;
	
	private SlidingMenu menu;
    private MenuAdapter adapter;
    /**
     * News and notification rows are kept in fields so bus events can change their badge counts in
     * place.
     */
    private OptionItem itemNews;
    private OptionItem itemNotification;
    private ListView menuList;
    
    /**
     * Container of the search result tabs, shown or hidden by toggleResultOverlay.
     */
    private ViewGroup result;
    /**
     * Index of the selected search tab; 0 at setup and then set by the page listener.
     */
    private int currentSearchTab;
    /**
     * Text captured when Enter is pressed; emptied whenever the overlay is hidden.
     */
    private String searchTerm;
    private ClearableEditText searchText;
    private AQuery aquery;
    protected ViewPager searchPager;
    private TabPageIndicator searchTabIndicator;
    protected LeftMenuTabAdapter leftMenuTabAdapter;

	public LeftMenu(BaseMenuActivity activity){
		this.activity = activity;
		CinequanonContext.getInstance().bus.register(this);
	}
	
	/**
	 * AQuery is created first because configSearchEngine uses it, and the menu layout is set and
	 * attached before activity.findViewById looks up the list and the search views inside it.
	 */
	public void createSlidingMenu(){
		aquery = new AQuery(activity);
		menu = new SlidingMenu(activity);
        // Touches on the content open the menu only from the screen margin, so swipes elsewhere in
        // the content are left alone.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.menu_border_width);
        menu.setShadowDrawable(R.drawable.menu_border);
        menu.setBehindOffsetRes(R.dimen.menu_offset);
        menu.setFadeDegree(0.50f);
        // SLIDING_CONTENT slides only the content area below the action bar, not the whole window.
        menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_left);
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			
			@Override
			public void onClosed() {
				// Each time the menu closes the list scrolls back to its first row, so it reopens
				// at the top.
				menuList.setSelection(0);
			}
		});
        
        itemNews = new OptionItem(MenuItem.NEWS_ITEM, ResourceHelper.getStr(activity, R.string.menu_news), R.drawable.icon_menu_popcorn);
        itemNotification = new OptionItem(MenuItem.NOTIFICATION_ITEM, ResourceHelper.getStr(activity, R.string.menu_notifications), R.drawable.icon_menu_notification);
        
        // Row order here is the adapter order, and the click listener indexes this same final list
        // by position to find the clicked row.
        final List<MenuItemInterface> items = new ArrayList<MenuItemInterface>();
        items.add(new ProfileItem(activity, MenuItem.USER_ITEM));
        items.add(new HeaderItem(MenuItem.FEED_ITEM, ResourceHelper.getStr(activity, R.string.menu_header_feed)));
        items.add(new OptionItem(MenuItem.TIMELINE_ITEM, ResourceHelper.getStr(activity, R.string.menu_timeline), R.drawable.icon_menu_timeline));
        items.add(new OptionItem(MenuItem.EDITORS_ITEM, ResourceHelper.getStr(activity, R.string.menu_editors_choise), R.drawable.icon_menu_editors));
        items.add(itemNews);
        items.add(itemNotification);
        items.add(new HeaderItem(MenuItem.MY_MOVIES_ITEM, ResourceHelper.getStr(activity, R.string.menu_header_movies)));
        items.add(new OptionItem(MenuItem.CLASSIFICATION_ITEM, ResourceHelper.getStr(activity, R.string.menu_classification), R.drawable.icon_menu_classification));
        items.add(new OptionItem(MenuItem.RANKING_ITEM, ResourceHelper.getStr(activity, R.string.menu_ranking), R.drawable.icon_menu_ranking));
        items.add(new OptionItem(MenuItem.WISHLIST_ITEM, ResourceHelper.getStr(activity, R.string.menu_wishlist), R.drawable.icon_menu_wishlist));
        items.add(new HeaderItem(MenuItem.OTHERS_ITEM, ResourceHelper.getStr(activity, R.string.menu_header_other)));
        items.add(new OptionItem(MenuItem.BETA_USERS_ITEM, ResourceHelper.getStr(activity, R.string.menu_beta_users), R.drawable.icon_menu_beta_users, R.color.menu_list_option_color_blue2, false));
        items.add(new OptionItem(MenuItem.INVITE_FRIENDS_ITEM, ResourceHelper.getStr(activity, R.string.invite_friends_header_title), R.drawable.icon_menu_invite));
        items.add(new OptionItem(MenuItem.FEEDBACK_ITEM, ResourceHelper.getStr(activity, R.string.menu_feedback), R.drawable.icon_menu_feedback, false));
        items.add(new OptionItem(MenuItem.ABOUT_ITEM, ResourceHelper.getStr(activity, R.string.menu_about), R.drawable.icon_menu_info));
        items.add(new OptionItem(MenuItem.LOGOFF_ITEM, ResourceHelper.getStr(activity, R.string.menu_logoff), R.drawable.icon_menu_logoff, false));
        
        adapter = new MenuAdapter(activity, items);
        
        menuList = (ListView) activity.findViewById(R.id.list);
        menuList.setAdapter(adapter);
        // Each click first hides the search overlay, which discards any pending search, then
        // dispatches on the row id that handleMenuClick turns into a MenuItem.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				toggleResultOverlay(false);
				handleMenuClick(id);
				
				// Only OptionItem rows carry a badge, so profile and header rows skip the reset of
				// the clicked row's count.
				if(items.get(position) instanceof OptionItem){
					OptionItem item = (OptionItem)items.get(position);
					item.setBadgeCount(0);
				}
			}
		});
        
        // The search views live in the same menu layout, so this runs only after the menu has been
        // set.
        configSearchEngine();
	}

	/**
	 * Wires the search overlay: a pager of two tabs fed by LeftMenuTabAdapter, its tab indicator,
	 * and the text box whose listeners open, close and submit searches.
	 */
	private void configSearchEngine() {
		result = (ViewGroup) activity.findViewById(R.id.tab_result);
		currentSearchTab = 0;
        
        // Title order gives the tab order: movies first, then users.
        String[] titles = new String[] { ResourceHelper.getStr(activity, R.string.menu_search_movies), ResourceHelper.getStr(activity, R.string.menu_search_users) };
        
        leftMenuTabAdapter = new LeftMenuTabAdapter(activity.getSupportFragmentManager(), titles);
        
		searchPager = (ViewPager) aquery.id(R.id.search_pager).getView();
		searchTabIndicator = (TabPageIndicator) aquery.id(R.id.search_indicador).getView();
		
		searchPager.setAdapter(leftMenuTabAdapter);
		
		// setViewPager needs the pager to have its adapter already, so this follows setAdapter.
		searchTabIndicator.setViewPager(searchPager);
		// The listener is set on the indicator, not the pager, because the indicator takes the
		// pager's listener slot and forwards the events. Each tab change records the index and
		// refocuses that tab with the current term.
		searchTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentSearchTab = position;
				focusSearchTab();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		searchText = (ClearableEditText) activity.findViewById(R.id.menuSearch);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//If user pressed the "Enter" button on keyboard
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					KeyboardHelper.closeKeyboard(activity, searchText.getWindowToken());
					// The term is captured only on submit; typing alone never changes searchTerm.
					searchTerm = searchText.getText().toString();
					search();
				}
				return false;
			}
		});
		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleResultOverlay(true);
			}
		});
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchText.setClearIconVisible(hasFocus);
				toggleResultOverlay(hasFocus);
			}
		});
		searchText.setListener(new ClearableEditText.Listener() {
			
			@Override
			public void didClearText() {
				searchText.clearFocus();
				KeyboardHelper.closeKeyboard(activity, searchText.getWindowToken());
				toggleResultOverlay(false);
			}
		});
	}
	
	/**
	 * Showing only makes the overlay visible. Hiding resets all search state: it empties the field
	 * and the term, clears the adapter's data, puts the indicator back on the movies tab and
	 * closes the keyboard. If that tab change happens, the page listener sets currentSearchTab to
	 * match.
	 */
	private void toggleResultOverlay(boolean showOverlay){
		if(showOverlay){
			result.setVisibility(View.VISIBLE);
		}else{
			searchText.setText("");
			result.setVisibility(View.GONE);
			searchTerm = "";
			leftMenuTabAdapter.clearAllData();
			searchTabIndicator.setCurrentItem(LeftMenuTabAdapter.TAB_MOVIES);
			KeyboardHelper.closeKeyboard(activity, searchText.getWindowToken());
		}
	}

	@Subscribe
    public void onNotificationEvent(EventNotificationReceived event) {
		updateNotificationsItem();
	}
	
	@Subscribe
    public void onNotificationRead(EventNotificationRead event) {
		//Force update, we need to show 0 notifications
		CinequanonContext.getUserInstance().setTotalUnreadNotifications(0);
		updateNotificationsItem();
	}
	
	/**
	 * Copies the stored unread count onto the notification row and has the adapter redraw its
	 * rows.
	 */
	private void updateNotificationsItem(){
		int total = CinequanonContext.getUserInstance().getTotalUnreadNotifications();
		itemNotification.setBadgeCount(total);
		adapter.notifyDataSetChanged();
	}

	@Subscribe
    public void onNewsUnreadEvent(EventNewsUnread event) {
		int total = CinequanonContext.getUserInstance().getTotalUnreadNews();
		itemNews.setBadgeCount(total);
		adapter.notifyDataSetChanged();
	}
	
	@Subscribe
    public void onMenuToggleEvent(EventMenuToggle event) {
		// forceClose shows the content, which closes the menu; otherwise the menu opens. Both are
		// animated.
		if(event.forceClose){
			menu.showContent(true);
		}else{
			menu.showMenu(true);
		}
	}
	
	@Subscribe
    public void onUserProfileView(EventUserProfileView event) {
		// Profiles requested from elsewhere open with openLeftToRight set to true, unlike the
		// menu's own profile row.
		loadUserProfile(event.source, event.userIdentifier, true, false);
	}
	
	/**
	 * Hands UserProfileData for the identifier to the current main fragment through sendData,
	 * keyed by that fragment's class and the user fragment's class. It then displays a new user
	 * fragment and closes the menu if it is open. Any exception, including a missing or
	 * non-BaseFragment main fragment, is logged and shown as a long toast on the UI thread.
	 */
	private void loadUserProfile(final Activity context, final UserIdentifier userIdentifier, boolean openLeftToRight, boolean exitLeftToRight){
		try {
			BaseFragment currentFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
			
			UserProfileData userProfileData = new UserProfileData(userIdentifier);
			
			Class<? extends BaseFragment> clazz = (Class<? extends BaseFragment>) MenuItem.USER_ITEM.getClazz();
			
			// The data is sent before the new fragment is displayed.
			currentFragment.sendData(currentFragment.getClass(), clazz, userProfileData);
			
			FragmentUtil.display(activity, MenuItem.USER_ITEM.instanceFragment(), openLeftToRight, exitLeftToRight);
			
			if(menu.isMenuShowing()){
				menu.toggle();
			}
        } catch (final Exception e) {
        	activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Log.e(TAG, e.getMessage());
		        	NotificationHelper.longToast(activity, ResourceHelper.getStr(activity, R.string.alert_error_user_profile));
				}
			});
        }
	}
	
	/**
	 * Opens the menu if it is closed and closes it if it is open.
	 */
	public void toggle(){
		getSlidingMenu().toggle();
	}
	
	/**
	 * Runs a row's action by MenuItem without the overlay reset and badge reset that a list click
	 * also does.
	 */
	public void selectOption(MenuItem item){
		handleMenuClick(item.getUniqueId());
	}
	
	/**
	 * Maps the id to a MenuItem. Logoff, feedback, beta users and the user row each have their own
	 * action, any other item with a view swaps the main fragment, and the rest do nothing. Any
	 * exception thrown along the way is logged and shown as a toast.
	 */
	private void handleMenuClick(long id) {
		try {
			final MenuItem menuItem = MenuItem.valueOf(id);

			if(MenuItem.LOGOFF_ITEM.equals(menuItem)){
				DialogHelper.showConfirmDialog(activity, R.string.title_logoff, R.string.msg_logoff, new DialogButtonListener() {

					@Override
					public void onClick(int buttonPosition, Dialog dialog) {
						// Only button position 1 ends the session; every button dismisses the
						// dialog.
						if(buttonPosition == 1){
							CinequanonContext.finishSession(activity);
						}
						dialog.dismiss();
					}
				});
				
			}else if(MenuItem.FEEDBACK_ITEM.equals(menuItem)){
				AppFeedbackHelper.initNewFeedback(activity);
				menu.toggle();
			}else if(MenuItem.BETA_USERS_ITEM.equals(menuItem)){
				searchAllBetaUsers();
			}else if(MenuItem.USER_ITEM.equals(menuItem)){
				// Returns to the timeline state, then opens the signed-in user's own profile with
				// neither animation flag set.
				clearStack();
				loadUserProfile(null, CinequanonContext.getUserInstance().getUserIdentifier(), false, false);
			}else if(menuItem.hasView()){
				// Read before the menu closes, so the comparison uses the fragment shown when the
				// row was clicked.
				final Class<?> currentClass = activity.getCurrentFragmentClass();
				
				if(menu.isMenuShowing()){
					menu.toggle();
				}
				
				// The swap runs 300 ms later, after the toggle above has started closing the menu.
				// Tapping Ranking while Timeline shows clears the stack and displays a new ranking
				// fragment. Tapping the item already shown instead posts EventRefreshFragment on
				// the bus.
				menu.postDelayed(new Runnable() {
			          public void run() {
			        	  if(menuItem.getClazz() != currentClass){
			        		  try {
			        			  clearStack();
			        			  FragmentUtil.display(activity, menuItem.instanceFragment(), false, false);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
								Toast.makeText(activity, "Erro", Toast.LENGTH_LONG).show();
							}
			        	  }else{
			        		  //Call refresh on the current fragment
			        		  EventRefreshFragment event = new EventRefreshFragment();
			        		  CinequanonContext.getInstance().bus.post(event);
			        	  }
			          }
			     }, MENU_DELAY);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Toast.makeText(activity, "Erro", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Calls FragmentHelper.backToState with the TimelineUserFragment class name as the target
	 * state.
	 */
	private void clearStack(){
		FragmentHelper.backToState(activity, TimelineUserFragment.class.getName());
	}
	
	private void focusSearchTab(){
		leftMenuTabAdapter.focusSearchTab(currentSearchTab, searchTerm);
	}
	
	/**
	 * Null or empty terms are skipped, so Enter on an empty box sends no search.
	 */
	private void search(){ 
		if(searchTerm != null && !searchTerm.isEmpty()){
			leftMenuTabAdapter.search(currentSearchTab, searchTerm);
		}
	}
	
	/**
	 * Focuses the field and shows the overlay. The rest is posted to the result view's queue, so
	 * it runs after the focus change and the show have been handled; it then switches to the users
	 * tab and asks the adapter for all beta users.
	 */
	private void searchAllBetaUsers(){
		searchText.requestFocus();
		toggleResultOverlay(true);
		result.post(new Runnable() {
			
			@Override
			public void run() {
				// Set here as well because, if the field already had focus, requestFocus fires no
				// focus change to show the icon.
				searchText.setClearIconVisible(true);
				searchTabIndicator.setCurrentItem(LeftMenuTabAdapter.TAB_USERS);
				leftMenuTabAdapter.searchAllBetaUsers();
			}
		});
	}
	
	/**
	 * Returns null until createSlidingMenu has run.
	 */
	public SlidingMenu getSlidingMenu(){
		return menu;
	}
}
