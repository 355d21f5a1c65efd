package edu.talnotec.sautrela.engine;

import java.beans.BeanInfo;

/**
 * Base class of the bean processors: editBeanInfo adds the descriptions shown in man pages.
 */
public abstract class AbstractProcessor implements DataProcessor {

    /**
     * Sets the bean and property descriptions; the default leaves them as they are.
     */
    public void editBeanInfo(BeanInfo info) {
    }
}
