/*
 * Hosts the main screen after sign-in: a sliding left menu, a header and fragment content.
 * onCreate sets the layout, then in order registers on the bus and sets up the header, header
 * click dispatch, menu, first fragment, AQuery network limit, location reminder and background
 * refresh monitor. onDestroy undoes the monitor and the bus. Extras stored by IntentHelper, from
 * the launch or from onNewIntent, are consumed on each onResume, and a newsID opens that news
 * detail. Bus events reset the header to a loading title, select menu items and forward problem
 * reports.
 */
package br.com.lordavan.android.cinequanon.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.base.BaseMenuActivity;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.enums.MenuItem;
import br.com.lordavan.android.cinequanon.fragments.news.NewsDetailFragment;
import br.com.lordavan.android.cinequanon.fragments.news.NewsFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineUserFragment;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.IntentHelper;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.helper.header.HeaderHolder;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.notification.BackgroundRefreshHelper;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.menu.LeftMenu;
import br.com.lordavan.android.cinequanon.model.event.EventFragmentDisplay;
import br.com.lordavan.android.cinequanon.model.event.EventMenuClick;
import br.com.lordavan.android.cinequanon.model.event.EventReportProblem;
import br.com.lordavan.android.cinequanon.model.json.News;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.DialogHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.listener.DialogButtonListener;

import com.androidquery.callback.AjaxCallback;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseMenuActivity {
	
	// Attributos
	private List<HeaderListener> scrollListeners;
	/**
	 * Set by initHeader; setHeaderSpecification and toggleHeaderInfo use it and need it set first.
	 */
	private HeaderHolder headerHolder = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forca tela
		super.setContentView(R.layout.activity_main);
		
		// Runs after setContentView because the steps below look up views such as R.id.header.
		initComponents();
	}
	
	@Override
	public void onDestroy() {
		// Matches the bus registration in initComponents, so a destroyed screen stops receiving
		// events.
		super.onDestroy();
		// Desabilita monitoramento de background
		BackgroundRefreshHelper.unregisterMonitor(this);
		// Desinscreve otto bus
		CinequanonContext.getInstance().bus.unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so extras saved by onNewIntent are acted on here, because Android
		// calls onNewIntent before onResume.
		checkPendingActions();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stores the extras; checkPendingActions acts on them on the following onResume.
		IntentHelper.saveExtras(intent);
	}
	
	/**
	 * Inicializa componentes adicionais
	 */
	private void initComponents() {
		
		// Inicializa barramento
		CinequanonContext.getInstance().bus.register(this);
		
		// Header / Menu / Botoes
		initHeader();
		initButtons();
		// Must come before initFirstFragment, which may call selectMenuOption and so needs
		// slidingMenuInitialiser.
		initMenu();
		
		// Fragment inicial/tracking
		initFirstFragment();
		
		// AQuery
		initAQuery();
		
		// Verifica permissao de localizacao
		checkLocationPermission();
		
		// Background refresher
		BackgroundRefreshHelper.registerMonitor(this);
	}
	
	private void initHeader() {
		// Binds the holder to the header view and starts it with a default specification.
		headerHolder = new HeaderHolder(this, R.id.header);
		headerHolder.setHeaderSpecification(new HeaderSpecification());
	}
	
	/**
	 * Associa especificacao de header
	 * @param spec
	 */
	public void setHeaderSpecification(HeaderSpecification spec) {
		headerHolder.setHeaderSpecification(spec);
	}
	
	/**
	 * Alterna exibicao dp header
	 * @param displayLogo
	 * @param forceAnimation
	 */
	public void toggleHeaderInfo(boolean displayLogo, boolean forceAnimation) {
		headerHolder.toggleHeaderInfo(displayLogo);
	}
	
	private void initFirstFragment() {
		
		// Local padrao
		if (!CinequanonContext.getUserInstance().isWaitingInitAccess()) {
			// A user whose initial access is still pending starts on the no-connection menu item
			// instead of the timeline.
			FragmentUtil.display(this, new TimelineUserFragment(), true);
		} else {
			selectMenuOption(MenuItem.NO_CONNECTION_ITEM);
		}
	}
	
	/**
	 * Inicializa valores padroes AQuery
	 */
	private void initAQuery() {  
		// A static AQuery setting, so the limit of 8 concurrent network requests applies to the
		// whole app, not just this screen.
		AjaxCallback.setNetworkLimit(8);		
	}
	
	/**
	 * Verifica se eh necessario verificar permissoes de localizacao no dispositivo
	 */
	private void checkLocationPermission() {
    	
    	// Aviso de permissão
    	boolean locationPermissionDenied = SharedPreferencesHelper.getBoolean(this, ContextKey.SESSION_LOCATION_PERMISSION, true);
    	// The default is true, so with no saved value the reminder is skipped; only an explicit
    	// false leads to the date check.
    	if (!locationPermissionDenied) {
    		
    		Calendar lastCheck = SharedPreferencesHelper.getCalendar(this, ContextKey.SESSION_LOCATION_PERMISSION_LAST_CHECK, null);
    		Calendar today = Calendar.getInstance();
    		
    		// Verifica frequência de warnings
    		if (DateHelper.getDaysDifference(lastCheck, today) >= Constants.LOCATION_PERMISSION_DAYS_INTERVAL) {
    		    	// The check date is saved before the dialog appears, so the next reminder
    		    	// waits the full interval whatever the user answers.
    		    	SharedPreferencesHelper.setCalendar(this, ContextKey.SESSION_LOCATION_PERMISSION_LAST_CHECK, Calendar.getInstance());
    		    	
    		    	// Gera dialog
    		    	DialogHelper.showConfirmDialog(this, R.string.location_title, R.string.location_msg, new DialogButtonListener() {
    					@Override
    					public void onClick(final int buttonPosition, final Dialog dialog) {
    						// Button position 1 stores true, which stops all later reminders; any
    						// other button only dismisses.
    						if (buttonPosition == 1) {
    							SharedPreferencesHelper.setBoolean(MainActivity.this, ContextKey.SESSION_LOCATION_PERMISSION, true);
    						}
    						dialog.dismiss();
    					}
    		    	});
    		}
    	}
	}
	
	/**
	 * Inicializa botoes
	 */
	private void initButtons() {
		
		// Referencia ao titulo que contem o logo
		ViewGroup bgHeader = (ViewGroup) this.findViewById(R.id.header);
		
		// Controla scroll
		scrollListeners = new ArrayList<HeaderListener>();
		bgHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each header click reaches every registered listener in the order they were
				// added.
				for(HeaderListener listener : scrollListeners) {
					listener.onHeaderClick();
				}
			}
		});
	}
	
	private void initMenu() {
		// slidingMenuInitialiser comes from the base class; selectMenuOption and toggleMenu rely
		// on it being set here.
		slidingMenuInitialiser = new LeftMenu(this);
		slidingMenuInitialiser.createSlidingMenu();
	}
	
	public void selectMenuOption(MenuItem item) {
		slidingMenuInitialiser.selectOption(item);
	}
	
	public void toggleMenu() {
		slidingMenuInitialiser.toggle();
	}
	
	/**
	 * Adiciona Listener para acoes ao clicar no scroll
	 * @param listener
	 */
	public final void addScrollListener(HeaderListener listener) {
		// The contains check keeps duplicates out, so a listener added twice is still notified
		// once per click.
		if (!scrollListeners.contains(listener)) {
			scrollListeners.add(listener);
		}
	}
	
	/**
	 * Remove Listener para acoes ao clicar no scroll
	 * @param listener
	 */
	public final void removeScrollListener(HeaderListener listener) {
		// Removing a listener that was never added leaves the list unchanged.
		scrollListeners.remove(listener);
	}
	
	/**
	 * Verifica se ha acoes pendentes, como redirecionamento de notificação
	 */
	private void checkPendingActions() {
		
		// Extras pendentes
		Bundle pendingBundle = IntentHelper.getPendingExtras();
		
		if (pendingBundle != null) {
			
			// Only newsID is acted on; any other pending key is discarded by clearExtras below.
			if (pendingBundle.get("newsID") != null) {
				
				// toString lets the id work whether the extra was stored as a string or as a
				// number.
				String newsID = pendingBundle.get("newsID").toString();
				
				// Inicia detalhe da notícia
				News news = new News();
				news.newsID = newsID;
				// A News holding only the id is sent to NewsDetailFragment, as if from
				// NewsFragment, before that fragment is displayed.
				sendData(NewsFragment.class, NewsDetailFragment.class, news);
				FragmentUtil.display(this, new NewsDetailFragment(), true);
				
				// Limpa aviso
				CinequanonContext.clearNewsWarnings();
			}
			
			// Limpa dados do intent
			IntentHelper.clearExtras();
		}
	}
	
	/**
	 * Trata eventos de apresentação de Fragmento
	 * @param event
	 */
	@Subscribe
	public void onFragmentDisplayEvent(EventFragmentDisplay event) {
		
		// Every display event gets the same reset, with no logo and a loading title, whatever the
		// event holds.
		HeaderSpecification headerSpec = new HeaderSpecification();
		headerSpec.setDisplayLogo(false);
		headerSpec.setTitle(ResourceHelper.getStr(this, R.string.msg_loading2));
		setHeaderSpecification(headerSpec);
	}
	
	/**
	 * Trata eventos de oque clicados no menu
	 * @param event
	 */
	@Subscribe
	public void onMenuClickEvent(EventMenuClick event) {
		// Uses the same path as a direct menu selection, so bus-driven clicks and code-driven
		// selections behave alike.
		selectMenuOption(event.item);
	}
	
	/**
	 * Trata eventos de problemas reportados
	 * @param event
	 */
	@Subscribe
	public void oReportProblemEvent(EventReportProblem event) {
		// The event is passed unchanged to CinequanonContext.
		CinequanonContext.reportProblem(event);
	}
	
}
