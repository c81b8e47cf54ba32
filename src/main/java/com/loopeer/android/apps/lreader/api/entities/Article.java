/*
 * One entry of Magazine.articles; Gson fills only its title.
 */
package com.loopeer.android.apps.lreader.api.entities;

public class Article {

    public String title;
}
