/*
 * Kinds of news article content, including embeds, cricket updates and ads.
 */
package com.ixvevel.np.data.model.article

/**
 * Type for News article.
 */
enum class ArticleType {
    TEXT,
    IMAGE,
    VIDEO,
    YOUTUBE,
    TWITTER,
    FACEBOOK,
    POLLS,
    QUOTE,
    INSTAGRAM,
    CRICKET_OVER_END,
    CRICKET_BALL_BY_BALL,
    AD
}
