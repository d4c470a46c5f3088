/*
 * Single-method contract between a detail page and its pager, exposing the section the page hands
 * over to.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import com.ixvevel.np.shared.sections.core.DetailSection;

/**
 * A page of the detail pager that can ask to move on to another section. While it names one, the
 * pager rebuilds the page and lets that section's adapter take over.
 */
public interface DetailPage {

    DetailSection getNextSection();
}
