/*
 * Supplies a grid of stamp buttons that can be switched on and off, and keeps the ids of the
 * chosen stamps. getView builds each button once through criarCarimbo and rebinds it from its
 * Stamps entry and the current selection on every pass. A button click runs toggleStamp, which
 * updates selectedStamps, switches off any stamps listed as opposite to the clicked one, and then
 * notifies the StampsClickListener. Every created button is kept in buttons so that opposites can
 * be found among them.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.Stamps;
import br.com.lordavan.commons.helper.MetricsHelper;
import br.com.lordavan.commons.view.GridButton;

import com.jess.ui.TwoWayAbsListView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class StampsAdapter extends BaseAdapter {

    /**
     * When true, every button is drawn active whatever the selection holds.
     */
    private boolean active = false;
    /**
     * Read-only buttons get the flag when created and TwoWayAbsListView layout params on each
     * bind.
     */
    private boolean readOnly = false;

    private Context context;
    private Drawable defaultBackground;
    private Drawable defaultHoverBackground;
    private List<Stamps> stamps;
    /**
     * Ids of chosen stamps in the order they were switched on. getSelectedStamps returns this same
     * list, not a copy.
     */
    private List<Integer> selectedStamps;
    /**
     * Every button created, in creation order. Recycled views are not added again, so there is one
     * entry per view the grid built.
     */
    private List<GridButton> buttons;
    private StampsClickListener clickListener;

    public StampsAdapter(
            Context c,
            List<Stamps> lstStamps,
            boolean active,
            boolean readonly
    ) {
        this.context = c;
        this.stamps = lstStamps;
        this.active = active;
        this.readOnly = readonly;
        this.selectedStamps = new ArrayList<>();
        this.buttons = new ArrayList<>();
        this.clickListener = null;
    }

    public StampsAdapter(
            Context c,
            List<Stamps> lstStamps,
            List<Integer> lstSelectedStamps,
            boolean active,
            boolean readOnly
    ) {
        this(c, lstStamps, active, readOnly);

        // The given ids are copied one by one, so later changes to that list do not reach the
        // adapter. Null means nothing is selected.
        if (lstSelectedStamps != null) {
            for (int id : lstSelectedStamps) {
                this.selectedStamps.add(id);
            }
        }
    }

    @Override
    public int getCount() {
        return this.stamps.size();
    }

    @Override
    public Object getItem(int position) {
        return this.stamps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Stamps stamp = stamps.get(position);
        GridButton grdBotaoCarimbo;

        // Only new buttons are registered in buttons, since recycled ones are already there.
        if (convertView == null) {
            grdBotaoCarimbo = this.criarCarimbo(stamp);
            this.buttons.add(grdBotaoCarimbo);
        } else {
            grdBotaoCarimbo = (GridButton) convertView;
        }

        // Replaces the AbsListView params set in criarCarimbo with TwoWayAbsListView params of the
        // same size.
        if (this.readOnly) {
            grdBotaoCarimbo.setLayoutParams(
                    new TwoWayAbsListView.LayoutParams(
                            grdBotaoCarimbo.layoutWidth,
                            grdBotaoCarimbo.layoutHeight
                    )
            );
        }

        // Every per-stamp field is rewritten because a recycled button may have shown another
        // stamp. The active state is recomputed from selectedStamps, so it follows the stamp
        // rather than the view.
        grdBotaoCarimbo.id = stamp.id;
        grdBotaoCarimbo.text = stamp.getLabel(this.context);
        grdBotaoCarimbo.hoverText = grdBotaoCarimbo.text;
        grdBotaoCarimbo.icon = this.context.getResources().getDrawable(stamp.normalResourceId);
        grdBotaoCarimbo.hoverIcon = this.context.getResources().getDrawable(stamp.hoverResourceId);
        grdBotaoCarimbo.active = this.active || this.selectedStamps.contains(stamp.id);
        grdBotaoCarimbo.hoverBorderColor = stamp.getColor(this.context);
        grdBotaoCarimbo.updateControls();

        return grdBotaoCarimbo;
    }

    private GridButton criarCarimbo(Stamps stamp) {
        GridButton grdBotaoCarimbo;

        // Both backgrounds are loaded on first use and shared by every button built afterwards.
        if (this.defaultBackground == null) {
            this.defaultBackground =
                    this.context.getResources().getDrawable(R.color.stamp_background);
        }

        if (this.defaultHoverBackground == null) {
            this.defaultHoverBackground =
                    this.context.getResources().getDrawable(R.color.stamp_hover_background);
        }

        grdBotaoCarimbo = new GridButton(this.context);
        grdBotaoCarimbo.orientation = LinearLayout.VERTICAL;
        grdBotaoCarimbo.focusTouchMode = false;
        grdBotaoCarimbo.monitorHover = false;
        grdBotaoCarimbo.readOnly = this.readOnly;
        // The sizes 78 and 95 pass through MetricsHelper.getInPixels, and the results feed both
        // these layout params and the read-only rebinding in getView.
        grdBotaoCarimbo.layoutWidth = MetricsHelper.getInPixels(this.context, 78.0);
        grdBotaoCarimbo.layoutHeight = MetricsHelper.getInPixels(this.context, 95.0);
        grdBotaoCarimbo.borderColor =  this.context.getResources().getColor(R.color.stamp_border);
        grdBotaoCarimbo.borderWidth = this.context.getResources().getDimensionPixelSize(R.dimen.stamp_border);
        grdBotaoCarimbo.background = this.defaultBackground;
        grdBotaoCarimbo.hoverBackground = this.defaultHoverBackground;
        grdBotaoCarimbo.padding = this.context.getResources().getDimensionPixelSize(R.dimen.stamp_padding);
        grdBotaoCarimbo.textColor = this.context.getResources().getColor(R.color.stamp_text);
        grdBotaoCarimbo.textSize = this.context.getResources().getDimensionPixelSize(R.dimen.stamp_text);
        grdBotaoCarimbo.textImageDistance = this.context.getResources().getDimensionPixelSize(R.dimen.stamp_internal_space);
        grdBotaoCarimbo.setLayoutParams(new AbsListView.LayoutParams(grdBotaoCarimbo.layoutWidth, grdBotaoCarimbo.layoutHeight));

        grdBotaoCarimbo.setOnGridButtonClickListener(
                new GridButton.OnGridButtonClickListener() {
                    @Override
                    public void onClick(GridButton button) {
                        StampsAdapter.this.toggleStamp(button);
                    }
                }
        );

        return grdBotaoCarimbo;
    }

    public void setClickListener(StampsClickListener listener) {
        this.clickListener = listener;
    }

    public final List<Integer> getSelectedStamps() { return this.selectedStamps; }

    private void toggleStamp(GridButton button) {
        // Looked up before toggling so that its opposite list is available.
        Stamps stamp = Stamps.valueOf(button.id);

        if (!button.active) {
            button.active = true;
            this.selectedStamps.add(button.id);
        } else {
            button.active = false;
            // The Object cast selects List.remove(Object): for id 5 it removes the value 5,
            // whereas remove(5) would remove whatever sits at index 5.
            this.selectedStamps.remove((Object) button.id);
        }

        // Switching a stamp on or off both switch off its opposites. For each opposite id, only
        // the first button with that id is examined, and an id with no button in buttons is not
        // touched.
        if (stamp.oppositeList != null) {
            for (int id : stamp.oppositeList) {
                for (GridButton b : this.buttons) {
                    if (b.id == id) {
                        if (b.active) {
                            b.active = false;
                            this.selectedStamps.remove((Object) b.id);
                            b.updateControls();
                        }

                        break;
                    }
                }
            }
        }

        // The clicked button redraws after its opposites, and the listener is called last, once
        // the selection is already updated.
        button.updateControls();

        if (this.clickListener != null) {
            this.clickListener.onClick(button.id);
        }
    }

    public interface StampsClickListener {
        void onClick(int stampId);
    }

}
