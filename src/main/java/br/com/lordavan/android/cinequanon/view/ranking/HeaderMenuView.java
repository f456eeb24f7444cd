/*
 * Two-tab header that switches a ranking list between global and personal modes. It starts in the
 * LOADING state, in which taps on either tab are ignored, and the host must call renderMenu with a
 * real tab to enable them. A tap on a tab other than the current one notifies the
 * RankingTabListener and then restyles both tabs. renderMenu on its own restyles the tabs without
 * notifying the listener.
 */
package br.com.lordavan.android.cinequanon.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.RankingTabType;
import br.com.lordavan.android.cinequanon.interfaces.listeners.RankingTabListener;

import com.androidquery.AQuery;

public class HeaderMenuView extends RelativeLayout {
    private ViewGroup btGlobal;
    private ViewGroup btPersonal;

    private TextView labelGlobal;
    private TextView labelPersonal;
    private ImageView indicatorGlobal;
    private ImageView indicatorPersonal;

    private RankingTabListener tabListener;
    /**
     * Holds the last tab passed to renderMenu and starts as LOADING.
     */
    private RankingTabType selectedTab;

    private AQuery aquery;
    private View view;
    private Context context;

    public HeaderMenuView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        view = LayoutInflater.from(this.context).inflate(R.layout.header_ranking_menu, this, true);

        aquery = new AQuery(context);

        selectedTab = RankingTabType.LOADING;

        btGlobal = (ViewGroup) view.findViewById(R.id.bt_global);
        btPersonal = (ViewGroup) view.findViewById(R.id.bt_personal);
        labelGlobal = (TextView) view.findViewById(R.id.label_global);
        labelPersonal = (TextView) view.findViewById(R.id.label_personal);
        indicatorGlobal = (ImageView) view.findViewById(R.id.indicator_global);
        indicatorPersonal = (ImageView) view.findViewById(R.id.indicator_personal);

        // Taps are blocked while the state is LOADING, so no switch is reported until renderMenu
        // has set a real tab.
        btGlobal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectedTab != RankingTabType.LOADING) {
                    selectTab(RankingTabType.GLOBAL);
                }
            }
        });

        btPersonal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectedTab != RankingTabType.LOADING) {
                    selectTab(RankingTabType.PERSONAL);
                }
            }
        });
    }

    public void setTabListener(RankingTabListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Each tab is highlighted only when it equals the given tab. Any other value, such as LOADING,
     * leaves both tabs in their normal colours and icons with transparent indicators.
     */
    public void renderMenu(RankingTabType selectedTab) {
        int selectedColor = getResources().getColor(R.color.user_blue);
        int normalColor = getResources().getColor(R.color.white);
        int transparentColor = getResources().getColor(R.color.transparente);

        labelGlobal.setTextColor(selectedTab == RankingTabType.GLOBAL ? selectedColor : normalColor);
        labelGlobal.setCompoundDrawablesWithIntrinsicBounds(0, selectedTab == RankingTabType.GLOBAL ? R.drawable.icon_ranking_tab_global_hover : R.drawable.icon_ranking_tab_global, 0, 0);
        indicatorGlobal.setBackgroundColor(selectedTab == RankingTabType.GLOBAL ? selectedColor : transparentColor);

        labelPersonal.setTextColor(selectedTab == RankingTabType.PERSONAL ? selectedColor : normalColor);
        labelPersonal.setCompoundDrawablesWithIntrinsicBounds(0, selectedTab == RankingTabType.PERSONAL ? R.drawable.icon_ranking_tab_personal_hover : R.drawable.icon_ranking_tab_personal, 0, 0);
        indicatorPersonal.setBackgroundColor(selectedTab == RankingTabType.PERSONAL ? selectedColor : transparentColor);

        this.selectedTab = selectedTab;
    }

    /**
     * Taps on the current tab are ignored. In a switch from GLOBAL to PERSONAL, the listener, if
     * set, receives PERSONAL first, and then renderMenu restyles both tabs and stores PERSONAL.
     * When no listener is set, only the notification is skipped.
     */
    private void selectTab(RankingTabType selectedTab) {
        if (this.selectedTab != selectedTab) {
            if (this.tabListener != null) {
                if (selectedTab != this.selectedTab) {
                    this.tabListener.onTabSwitch(selectedTab);
                }
            }

            renderMenu(selectedTab);
        }
    }
}
