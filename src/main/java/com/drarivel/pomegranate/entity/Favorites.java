/*
 * Groups a user's favorited albums, matches, blogs and articles into four lists.
 */
package com.drarivel.pomegranate.entity;

import java.util.List;

public class Favorites {
    public List<Album> album;
    public List<Match> race;
    public List<Blog> blog;
    public List<Article> article;
}
