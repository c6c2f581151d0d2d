/*
 * Abstract base fragment that subclasses complete as a ScrollChecker scrollable provider.
 */
package com.uc.tudoo.common;

import com.uc.tudoo.widgets.ScrollChecker;

public abstract class WidgetFragment extends BaseFragment implements ScrollChecker.ScrollableProvider {

}
