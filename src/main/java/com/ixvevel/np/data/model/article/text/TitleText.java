/*
 * Title section item that adds nothing to SectionTextItem's behaviour.
 */
package com.ixvevel.np.data.model.article.text;

import com.ixvevel.np.data.model.article3.SectionTextItem;

public class TitleText extends SectionTextItem {

}
