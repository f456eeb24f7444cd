/*
 * Builds styled, clickable text for the app's views. Mention and hashtag identifiers in the raw
 * text are first swapped for their visible names. Every occurrence of each name is then wrapped in
 * a colored ClickableSpan, and http or https tokens become browser links. The public format
 * methods are thin entry points that choose which of these passes run, through
 * formatStringWithLinks or formatStringWithColors. limitStringLength trims an already built text
 * in place and appends a clickable tail, and localeMovieTitle picks a movie title for the device
 * language.
 */
package br.com.lordavan.android.cinequanon.helper;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.URLUtil;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.tags.HashTag;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.http.connection.RequestType;

import java.util.List;
import java.util.Locale;

public final class TextHelper {

	private TextHelper() {
		// Throwing, rather than only hiding the constructor, also stops reflective instantiation
		// of this static-only class.
		throw new UnsupportedOperationException("A classe TextHelper nao deve ser instanciada.");
	}
	
	/**
	 * Passes no mentions, hashtags or post ID, so only URLs become links and clicking one sends no
	 * click report.
	 */
	public static SpannableStringBuilder formatLinkString(Context context, String text) {
		return formatStringWithLinks(context, null, text, null, null);
	}
	
	public static SpannableStringBuilder formatColoredString(Context context, String text, List<UserMention> userMentions) {
		return formatStringWithColors(context, text, userMentions);
	}
	
	/**
	 * With a non-null postID, clicking a URL in the comment also reports a click for that post.
	 */
	public static SpannableStringBuilder formatCommentString(Context context,
															 String postID,
			                                                 String text, 
			                                                 List<UserMention> userMentions, 
			                                                 List<HashTag> hashTags) {
		return formatStringWithLinks(context, postID, text, userMentions, hashTags);
	}
	
	public static SpannableStringBuilder formatCommentString(Context context,
															 String text, 
											                 List<UserMention> userMentions, 
											                 List<HashTag> hashTags) {
		return formatStringWithLinks(context, null, text, userMentions, hashTags);
	}
	
	/**
	 * Cuts text at the first space at or after textLimit, then appends an ellipsis and
	 * viewMoreText carrying viewMoreClick. For example, "hello world foo" with a limit of 3 finds
	 * the space at 5 and keeps "hello", and the link starts at 10. A limit of zero or less, or no
	 * space past the limit, leaves text unchanged, since indexOf then returns -1.
	 */
	public static void limitStringLength(final Context context, final SpannableStringBuilder text, int textLimit, String viewMoreText, ClickableSpan viewMoreClick) {
		if (textLimit > 0) {
			String content = text.toString();
			
			int indexToCutFrom = content.indexOf(" ", textLimit);
			
			if (indexToCutFrom >= textLimit) {
				text.delete(indexToCutFrom, content.length());
				text.append("...  ");
				text.append(viewMoreText);
				
				// The link begins after the kept text plus the five characters of "...  ".
				int start = (indexToCutFrom + "...  ".length());
				int[] linkPosition = new int[]{start, (start + viewMoreText.length())}; 
				text.setSpan(viewMoreClick, 
					   	 	 linkPosition[0], 
					   	 	 linkPosition[1], 
					   	 	 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	public static SpannableStringBuilder formatNotificationString(final Context context, String text, final UserMention userMention) {
		StringBuilder sbText = new StringBuilder(text);
		
		// Identifiers are replaced before the spannable is built, so the span search runs on the
		// final text.
		userMention.changeIdentifiersToNames(sbText);
		SpannableStringBuilder sp = new SpannableStringBuilder(sbText);
	
		createLinksToUserMention(context, userMention, sp, true);
		
		return sp;
	}
	
	/**
	 * Prefers titlePTBR when the default locale's language code equals Constants.PT_BR_LANG, and
	 * titleOriginal otherwise. The swap below reuses titlePTBR as the fallback, so a null or empty
	 * choice falls back to the other title. If that is also null or empty the result is an empty
	 * string, so it is never null.
	 */
	public static String localeMovieTitle(String titleOriginal, String titlePTBR) {
		String title;
		
		String lang = Locale.getDefault().getLanguage();
		
		if (lang.equals(Constants.PT_BR_LANG)) {
			title = titlePTBR;
			titlePTBR = titleOriginal;
		} else {
			title = titleOriginal;
		}
		
		if (title == null || title.isEmpty()) {
			if (titlePTBR != null && !titlePTBR.isEmpty()) {
				title = titlePTBR;
			} else {
				title = "";
			}
		}
		
		return title;
	}
	
	private static SpannableStringBuilder formatStringWithColors(final Context context, String text, final List<UserMention> userMentions) {
		// All names are substituted before any span is set, because spans are placed by index and
		// later text edits would shift them.
		StringBuilder sbText = new StringBuilder(text);
		
		if (userMentions != null) {
			for (UserMention userMention : userMentions) {
				userMention.changeIdentifiersToNames(sbText);
			}
		}
		
		SpannableStringBuilder sp = new SpannableStringBuilder(sbText);
		
		if (userMentions != null) {
			for (final UserMention userMention : userMentions) {
				createLinksToUserMention(context, userMention, sp, true);
			}
			
			return sp;
		}
		
		return sp;
	}
	
	private static SpannableStringBuilder formatStringWithLinks(final Context context,
																final String postID,
							                                    String text, 
							                                    final List<UserMention> userMentions, 
							                                    final List<HashTag> hashTags) {
		StringBuilder sbText = new StringBuilder(text);
		
		if (userMentions != null) {
			for (UserMention userMention : userMentions) {
				userMention.changeIdentifiersToNames(sbText);
			}
		}
		
		if (hashTags != null) {
			for (HashTag hashTag : hashTags) {
				hashTag.changeIdentifiersToNames(sbText);
			}
		}
		
		SpannableStringBuilder sp = new SpannableStringBuilder(sbText);
		
		if (userMentions != null) {
			for (final UserMention userMention : userMentions) {
				createLinksToUserMention(context, userMention, sp, true);
			}
		}
		
		if (hashTags != null) {
			for (final HashTag hashTag : hashTags) {
				createLinksToHashTag(context, hashTag, sp);
			}
		}	
			
		// Runs even without a postID, so every text formatted here gets URL links; postID only
		// decides whether clicks are reported.
		createLinksToHrefs(context, postID, sp);
			
		return sp;
	}
	
	/**
	 * Spans every occurrence of the mention's visible name, overlapping ones included, since each
	 * search restarts one character after the last match. Every call here passes true for
	 * hasClickListener. The click casts context to Activity, so a non-Activity context fails only
	 * when a span is clicked.
	 */
	private static void createLinksToUserMention(final Context context, final UserMention userMention, SpannableStringBuilder sp, final boolean hasClickListener) {
		String text = sp.toString();
		String nameToFind = userMention.getVisibleName();
		
		for (int index = text.indexOf(nameToFind); index >= 0; index = text.indexOf(nameToFind, index + 1)) {
			final int[] namePosition = new int[] {index, (index + nameToFind.length())}; 
			
			if (namePosition != null && namePosition.length > 0 && sp.length() > 0) {
				sp.setSpan(new ClickableSpan() {
							   @Override
							   public void onClick(View widget) {
								   if (hasClickListener) {
									   CinequanonContext.viewUserProfile((Activity) context, 
											   						   new UserIdentifier(userMention.getIdentifier(),
													   				   					  userMention.getVisibleName()));
								   }
							   }
							   
							   @Override
							   public void updateDrawState(TextPaint ds) {
								   // The link color comes from the mention's own color resource,
								   // and the default underline is turned off.
								   ds.setColor(context.getResources().getColor(userMention.getColorId()));
								   ds.setUnderlineText(false);
							   }
						       }, 
					   	 	   namePosition[0], 
					   	 	   namePosition[1], 
					   	 	   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	/**
	 * Uses the same occurrence search as mentions, but a click only shows a long toast with a
	 * fixed message.
	 */
	private static void createLinksToHashTag(final Context context, final HashTag hashTag, SpannableStringBuilder sp) {
		String text = sp.toString();
		
		String nameToFind = hashTag.getVisibleName();
		
		for (int index = text.indexOf(nameToFind); index >= 0; index = text.indexOf(nameToFind, index + 1)) {
			final int[] namePosition = new int[] {index, (index + nameToFind.length())}; 
		
			if (namePosition != null && namePosition.length > 0) {
				sp.setSpan(new ClickableSpan() {
								   @Override
								   public void onClick(View widget) {
									   NotificationHelper.longToast(context, "Não disponível");
								   }
								   
								   @Override
								   public void updateDrawState(TextPaint ds) {
									   ds.setColor(context.getResources().getColor(hashTag.getColorId()));
									   ds.setUnderlineText(false);
								   }
							   }, 
						   	 	namePosition[0], 
						   	 	namePosition[1],  
						   	 	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	private static void createLinksToHrefs(final Context context, final String postID, SpannableStringBuilder sp) {
		String text = sp.toString();
		
		// The color is read once here and captured by every span.
		final int hrefColor = context.getResources().getColor(R.color.link_color);
		
		String[] parts = text.split("\\s+");
		
		int offset = 0;
		
		for (final String item : parts) {
			int start = text.indexOf(item, offset);
			// Each token is looked up from the previous token's end onwards, so it is never
			// matched before or inside the token preceding it.
			offset = start + item.length();
			
			if (URLUtil.isHttpUrl(item) || URLUtil.isHttpsUrl(item)) {
				int end = (start + item.length());
				
				sp.setSpan(new ClickableSpan() {
								   @Override
								   public void onClick(View widget) {
									   Uri adress = Uri.parse(item);
									   Intent browser = new Intent(Intent.ACTION_VIEW, adress);
									   context.startActivity(browser);
									   
									   // When a post ID was given, the click is reported with a
									   // POST to that post's click path in the API, carrying the
									   // ID of CinequanonContext's current user.
									   if (postID != null) {
										   AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
										   task.setUrl(Constants.API_V1_URL + postID + "/click");
										   task.setRequestType(RequestType.POST);
										   task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
										   task.execute();
									   }
								   }
								   
								   @Override
								   public void updateDrawState(TextPaint ds) {
									   ds.setColor(hrefColor);
									   ds.setUnderlineText(false);
								   }
							   },  
						    	start, 
						   	 	end, 
						   	 	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
