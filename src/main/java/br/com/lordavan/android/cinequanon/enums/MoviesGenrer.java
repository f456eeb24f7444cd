/*
 * Ties each movie genre id to a label string resource and two drawables, a normal icon and a hover
 * icon. valueOf maps an id back to a genre, getLabel resolves the label text through
 * ResourceHelper with a Context, and toString yields only the bare numeric id.
 */
package br.com.lordavan.android.cinequanon.enums;

import android.content.Context;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.commons.helper.ResourceHelper;

public enum MoviesGenrer {

    /**
     * Ids are neither contiguous nor sorted, so lookup scans values() instead of indexing by
     * ordinal.
     */
    ACAO(28, R.string.genre_action, R.drawable.icon_movie_action, R.drawable.icon_movie_action_hover),
    ANIMACAO(16, R.string.genre_animation, R.drawable.icon_movie_animation, R.drawable.icon_movie_animation_hover),
    AVENTURA(12, R.string.genre_adventure, R.drawable.icon_movie_adventure, R.drawable.icon_movie_adventure_hover),
    COMEDIA(35, R.string.genre_comedy, R.drawable.icon_movie_comedy, R.drawable.icon_movie_comedy_hover),
    DESASTRE(105, R.string.genre_disaster, R.drawable.icon_movie_disaster, R.drawable.icon_movie_disaster_hover),
    DRAMA(18, R.string.genre_drama, R.drawable.icon_movie_drama, R.drawable.icon_movie_drama_hover),
    FANTASIA(14, R.string.genre_fantasy, R.drawable.icon_movie_fantasy, R.drawable.icon_movie_fantasy_hover),
    FAROESTE(37, R.string.genre_western, R.drawable.icon_movie_western, R.drawable.icon_movie_western_hover),
    FERIAS(10595, R.string.genre_vaction, R.drawable.icon_movie_vacation, R.drawable.icon_movie_vacation_hover),
    FICACAO_CIENTIFICA(878, R.string.genre_scifi, R.drawable.icon_movie_scifi, R.drawable.icon_movie_scifi_hover),
    GUERRA(10752, R.string.genre_war, R.drawable.icon_movie_war, R.drawable.icon_movie_war_hover),
    HISTORIA(36, R.string.genre_history, R.drawable.icon_movie_history, R.drawable.icon_movie_history_hover),
    MISTERIO(9648, R.string.genre_mistery, R.drawable.icon_movie_mystery, R.drawable.icon_movie_mystery_hover),
    MUSICAL(22, R.string.genre_musical, R.drawable.icon_movie_musical, R.drawable.icon_movie_musical_hover),
    POLICIAL(80, R.string.genre_crime, R.drawable.icon_movie_crime, R.drawable.icon_movie_crime_hover),
    ROMANCE(10749, R.string.genre_romance, R.drawable.icon_movie_romance, R.drawable.icon_movie_romance_hover),
    SUSPENSE(10748, R.string.genre_thriller, R.drawable.icon_movie_thriller, R.drawable.icon_movie_thriller_hover),
    TERROR(27, R.string.genre_horror, R.drawable.icon_movie_horror, R.drawable.icon_movie_horror_hover);

    public int id;
    public int stringId;
    public int normalResourceId;
    public int hoverResourceId;

    MoviesGenrer(int id, int stringId, int normalResourceId, int hoverResourceId) {
        this.id = id;
        this.stringId = stringId;
        this.normalResourceId = normalResourceId;
        this.hoverResourceId = hoverResourceId;
    }

    /**
     * Returns null for any id that no genre uses.
     */
    public static MoviesGenrer valueOf(int id) {
        for (MoviesGenrer en : values()) {
            if (en.id == id) {
                return en;
            }
        }
        return null;
    }

    /**
     * Needs a Context because the label is a string resource that is resolved at call time.
     */
    public String getLabel(Context context) {
        return ResourceHelper.getStr(context, stringId);
    }

    /**
     * Returns the id as text, so string concatenation gives "28" for ACAO rather than the
     * constant's name; name() still returns the name.
     */
    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
