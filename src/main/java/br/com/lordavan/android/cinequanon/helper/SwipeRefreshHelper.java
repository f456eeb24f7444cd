package br.com.lordavan.android.cinequanon.helper;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.commons.view.list.EndlessListView;

import com.androidquery.AQuery;

/**
 * Classe auxiliadora para configuracao do swipe para atualizar a lista.
 * 
 *
 */
public final class SwipeRefreshHelper {

	private SwipeRefreshHelper() {
		throw new UnsupportedOperationException("A classe SwipeRefreshHelper nao deve ser instanciada.");
	}
	/**
	 * Configura o comportamento do swipe para atualizar uma lista.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param aquery Instancia de qualquer informacao da hierarquia, desde que a partir do pai
	 * do swipe da lista.
	 * @param listViewID ID da lista filha contida no layout passado.
	 * @param swipeViewID ID do swipe contendo a lista filha.
	 * @param listener Objeto a ser notificado ao atualizar a lista
	 * pela acao e swipe do usuario.
	 */
	@SuppressWarnings("deprecation")
	public static SwipeRefreshLayout setupSwipe(Context context, AQuery aquery, int listViewID, int swipeViewID, SwipeRefreshLayout.OnRefreshListener listener) {
		final SwipeRefreshLayout swipeView = (SwipeRefreshLayout) aquery.id(swipeViewID).getView();
		// The list view must be an EndlessListView, or the cast throws ClassCastException.
		final EndlessListView listView = (EndlessListView) aquery.id(listViewID).getListView();
		// The swipe starts disabled. Only the scroll listener below enables it.
		swipeView.setEnabled(false);
		swipeView.setColorSchemeResources(R.color.swipe_refresh_color1, R.color.swipe_refresh_color2
				, R.color.swipe_refresh_color3);
		swipeView.setProgressViewOffset(false, context.getResources().getDimensionPixelSize(R.dimen.swipe_padding_top)
				, context.getResources().getDimensionPixelSize(R.dimen.swipe_padding_bottom));
		// Trigger da atualizacao da lista
		swipeView.setOnRefreshListener(listener);
		listView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The swipe is enabled only when the first row is fully at the top:
				// firstVisibleItem is 0 and its top is at least 0. A row scrolled 12 px up has top
				// -12, which disables the swipe so the drag scrolls the list. An empty list counts
				// as top 0.
				int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 :  listView.getChildAt(0).getTop();
				swipeView.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
			}
		});

		return swipeView;
	}
	
	
}
