/*
 * Drives an activity's header bar. The constructor looks up the buttons, logo, title and
 * notification button inside the header view and registers the instance on CinequanonContext's
 * Otto bus. setHeaderSpecification applies a HeaderSpecification to those views and stores it.
 * toggleHeaderInfo then cross-fades between logo and title, reading and writing that stored spec,
 * so it must only be called after a spec is set. The two bus handlers show the notification icon
 * with a rotation and hide it once notifications are read.
 */
package br.com.lordavan.android.cinequanon.helper.header;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.base.BaseMenuActivity;
import br.com.lordavan.android.cinequanon.model.event.EventNotificationRead;
import br.com.lordavan.android.cinequanon.model.event.EventNotificationReceived;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.helper.SelectorHelper;

import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * The static fade animations are shared by every instance and loaded with the first context; each
 * toggle replaces their listeners.
 */
public class HeaderHolder {
	/** Animacao para sair elementos do Cabecalho. */
	private static Animation animOut;
	
	/** Animacao para entrar elementos no Cabecalho. */
	private static Animation animIn;
	
	/** Atividade do Cabecalho. */
	private BaseMenuActivity context = null;
	
	/** Cabecalho da Atividade. */
	private View header = null;
	
	/** Botao esquerdo do Cabecalho. */
	private ImageButton leftButton = null;
	
	/** Logo do Cabecalho. */
	private ImageView logo = null;
	
	/** Titulo do Cabecalho. */
	private TextView title = null;
	
	/** Botao direito do Cabecalho. */
	private ImageButton rightButton = null;
	
	private ImageButton notificationButton;
	
	/**
	 * Side length in pixels of the title icon: 20 dp converted with the display density, for
	 * example 40 px at density 2.0.
	 */
	private int iconDimension;
	
	/**
	 * isAnimatingHeader stays true from the start of a cross-fade until its fade-in ends. While it
	 * is set, a toggle request only stores its target in queueDisplayLogo and raises
	 * isWaitingAnimation, so only the latest request is kept.
	 */
	private boolean isAnimatingHeader;
	private boolean isWaitingAnimation;
	private boolean queueDisplayLogo;
	/**
	 * The spec last applied; toggleHeaderInfo edits it, and the animation callbacks check its logo
	 * flag to drop stale transitions.
	 */
	private HeaderSpecification currentSpec;
	
	/**
	 * True once the rotation has played for the current unread notifications; cleared when they
	 * are read.
	 */
	private boolean isShowingNotification;
	
	/**
	 * Cria uma nova Cinequanon Header.
	 * 
	 * @param context Atividade do Cabecalho.
	 * @param headerId ID da view do Cabecalho.
	 * 
	 * @throws NullPointerException se context for <code>null</code>.
	 */
	public HeaderHolder(BaseMenuActivity context, int headerId) {
		this.context = context;
		
		// findViewById returns null when headerId is not in the activity's layout, and the lookups
		// below then throw.
		header = context.findViewById(headerId);
		
		leftButton = (ImageButton) header.findViewById(R.id.header_left_button);
		logo = (ImageView) header.findViewById(R.id.header_logo);
		title = (TextView) header.findViewById(R.id.header_title);
		rightButton = (ImageButton) header.findViewById(R.id.header_right_button);
		notificationButton = (ImageButton) header.findViewById(R.id.header_notification_button);
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		iconDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
		
		/** Inicializando as animacoes. */
		if (animOut == null) {
			animOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		}
		
		if (animIn == null) {
			animIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		}
		
		isAnimatingHeader = false;
		isWaitingAnimation = false;
	
		// Registration routes notification events to the @Subscribe methods below.
		CinequanonContext.getInstance().bus.register(this);
	}
	
	/**
	 * A null spec is ignored. Otherwise the logo step runs before the title step, which may
	 * override the logo's visibility. The animation flags are then cleared, which drops any queued
	 * toggle. A fade still running finishes without showing its view if the new spec's logo flag
	 * differs.
	 */
	public void setHeaderSpecification(HeaderSpecification spec) {
		if (spec != null) {
			setLeftButtonTypeSpecification(spec);
			setLogoSpecification(spec);
			setTitleSpecification(spec);
			setRightButtonTypeSpecification(spec);
			setNotificationButtonSpecification(spec);

			isAnimatingHeader = false;
			queueDisplayLogo = false;
			isWaitingAnimation = false;
			
			currentSpec = spec;
		}
	}
	
	/**
	 * Shows the logo when displayLogo is true, otherwise the title. Example: with the title
	 * visible and the logo invisible, toggleHeaderInfo(true) makes the logo gone and fades the
	 * title out. The logo then fades in while the title goes gone, and finally the logo is marked
	 * visible and any queued request runs.
	 */
	public synchronized void toggleHeaderInfo(final boolean displayLogo) {
		final View visibleView, hiddenView;
		
		visibleView = displayLogo?logo:title;
		hiddenView = displayLogo?title:logo;
		
		if (!isAnimatingHeader) {
		    // Writes the target into the caller's spec. The animation callbacks compare against it
		    // to detect that the target has changed. setDisplayLogo wipes the title, which is put
		    // back so that re-applying the spec still shows it.
		    String specTitle = currentSpec.getTitle();
		    int specTitleResource = currentSpec.getTitleResource(), specIcon = currentSpec.getIcon();
		    currentSpec.setDisplayLogo(displayLogo);
		    currentSpec.setTitle(specTitleResource, specIcon);
		    currentSpec.setTitle(specTitle);
		    
		    // There is nothing to animate when the target is already visible or the other view is
		    // already gone. A queued request is cleared here and replayed only if it asks for the
		    // same target.
		    if (visibleView.getVisibility() == View.VISIBLE || hiddenView.getVisibility() == View.GONE) {
		    	if (isWaitingAnimation) {
		    		isWaitingAnimation = false;
		    		
		    		if (currentSpec.isDisplayLogo() == queueDisplayLogo) {
		    			toggleHeaderInfo(queueDisplayLogo);
		    		}
		    	}
		    } else {
				isAnimatingHeader = true;
				
				animOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					    // Skips the fade-in if the spec's target changed during the fade-out.
					    if (currentSpec.isDisplayLogo() == displayLogo) {
							animIn.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
								    if (currentSpec.isDisplayLogo() == displayLogo) {
										visibleView.setVisibility(View.VISIBLE);
										isAnimatingHeader = false;
										
										if (isWaitingAnimation) {
											isWaitingAnimation = false;
											toggleHeaderInfo(queueDisplayLogo);
										}
								    }
								}
							});
							
							visibleView.startAnimation(animIn);
							hiddenView.setVisibility(View.GONE);
						}
					}
				});
				
				// The incoming view stays gone until its own fade-in has finished.
				visibleView.setVisibility(View.GONE);
				hiddenView.startAnimation(animOut);
		    }
		} else {
			isWaitingAnimation = true;
			queueDisplayLogo = displayLogo;
		}
	}
	
	/**
	 * Define as especificacoes do tipo botao esquerdo do Cabecalho. 
	 */
	private void setLeftButtonTypeSpecification(HeaderSpecification spec) {
		setButtonTypeSpecification(spec.getLeftButtonType(), leftButton, spec.getLeftButtonListener());
	}

	/**
	 * Define as especificacoes do tipo botao direito do Cabecalho. 
	 */
	private void setRightButtonTypeSpecification(HeaderSpecification spec) {
		setButtonTypeSpecification(spec.getRightButtonType(), rightButton, spec.getRightButtonListener());
	}
	
	/**
	 * Without a listener the icon is hidden and stays so. With one, its visibility is left to the
	 * notification events, which are asked for again here.
	 */
	private void setNotificationButtonSpecification(HeaderSpecification spec) {
		View.OnClickListener buttonListener = spec.getNotificationButtonListener();

		if (buttonListener != null) {
			notificationButton.setOnClickListener(buttonListener);
			CinequanonContext.checkNotificationIcon();
		} else {
			notificationButton.setOnClickListener(null);
			hideNotificationIcon();
		}
	}
	
	private void setLogoSpecification(HeaderSpecification spec) {
		if (spec.isDisplayLogo()) {
			title.setVisibility(View.INVISIBLE);
			logo.setVisibility(View.VISIBLE);
		} else {
			logo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Define as especificacoes do titulo do Cabecalho. 
	 */
	private void setTitleSpecification(HeaderSpecification spec) {
		// -1 and an empty string mean no title, and the resource wins over the string when both
		// are set. The text is upper-cased with Locale.US, so the result does not depend on the
		// device locale. getTitle must not be null here.
		if (spec.getTitleResource() == -1 && spec.getTitle().equals("")) {
			title.setVisibility(View.INVISIBLE);
		} else {
			if (!spec.isDisplayLogo()) {
				logo.setVisibility(View.INVISIBLE);
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.INVISIBLE);
			}
			
			String titleText;
			
			if (spec.getTitleResource() != -1) {
				titleText = ResourceHelper.getStr(context, spec.getTitleResource());
			} else {
				titleText = spec.getTitle();
			}
			
			title.setText(titleText.toUpperCase(Locale.US));
	
			if (spec.getIcon() != -1) {
				Drawable icon = context.getResources().getDrawable(spec.getIcon());
				
				// The cast requires the icon resource to be a bitmap drawable, whose bitmap is
				// scaled to an iconDimension square.
				Bitmap iconBitmap = ((BitmapDrawable) icon).getBitmap();
				
				Drawable newIcon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(iconBitmap, iconDimension, iconDimension, true));
				
				title.setCompoundDrawablesWithIntrinsicBounds(newIcon, null, null, null);
			} else {
				title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}
	
	/**
	 * A null type hides the button but keeps its layout space. When the spec gives no listener,
	 * only BACK_BUTTON gets a behavior, popping the activity's fragment back stack; other types do
	 * nothing when clicked.
	 */
	private void setButtonTypeSpecification(final HeaderButtonType buttonType, ImageButton button, View.OnClickListener buttonListener) {
		if (buttonType != null) {
			button.setVisibility(View.VISIBLE);
			
			for (final HeaderButtonType type : HeaderButtonType.values()) {
				if (type == buttonType) {
					SelectorHelper.selector(context, button, type.getNormalResourceId(), type.getHoverResourceId()); 
					break;
				}
			}
			
			if (buttonListener != null) {
				button.setOnClickListener(buttonListener);
			} else {
				button.setOnClickListener(new View.OnClickListener() {
											  @Override
											  public void onClick(View v) {
												  switch (buttonType) {
												  	  case BACK_BUTTON:
												  		  FragmentManager manager = context.getSupportFragmentManager();
												  		  manager.popBackStack();
												  		  break;
												  	  default:
												  		  break;
												  }
											  }
										  });
			}
		} else {
			button.setVisibility(View.INVISIBLE);
		}
	}
	
	@Subscribe
	public void onNotificationEvent(EventNotificationReceived event) {
		// Only animates when the icon is not already visible, and only under a spec with a listener.
		if (notificationButton.getVisibility() != View.VISIBLE && notificationButton.hasOnClickListeners()) {
			showNotificationIcon();
		}
	}
	
	private void showNotificationIcon() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_90);
		
		if (isShowingNotification) {
			// When the icon is shown again while still unread, a zero duration jumps to the
			// rotated end state instead of replaying the spin.
			anim.setDuration(0);
		}
		
		notificationButton.setVisibility(View.VISIBLE);
		notificationButton.startAnimation(anim);
		
		isShowingNotification = true;
	}
	
	private void hideNotificationIcon() {
		// Clearing first drops a running or held rotation before the button is hidden.
		notificationButton.clearAnimation();
		notificationButton.setVisibility(View.INVISIBLE);
	}
	
	@Subscribe
	public void onNotificationRead(EventNotificationRead event) {
		hideNotificationIcon();
		
		// Resetting the flag lets the next received notification play the full rotation.
		isShowingNotification = false;
	}
}
