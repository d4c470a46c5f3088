package com.ixvevel.np.data.model.clip;

import com.ixvevel.np.data.model.news.NewsItem2;

/**
 * A short clip row of a section list. Like a feed row, a clip shows the next story of the list as
 * a teaser on its detail page.
 */
public interface ClipItem extends NewsItem2 {
}
