package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.News;

import java.util.ArrayList;

/**
 * Object model to news list response
 */
public class NewsList extends ArrayList<News> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
