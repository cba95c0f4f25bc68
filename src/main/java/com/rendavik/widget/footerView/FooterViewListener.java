/*
 * Callback contract for list footer states: loading more, no more data, error and network change.
 */
package com.rendavik.widget.footerView;

public interface FooterViewListener {

    void onLoadingMore();

    void onNoMore(CharSequence sequence);

    void onError(CharSequence sequence);
    void onNetChange(boolean netState);
}
