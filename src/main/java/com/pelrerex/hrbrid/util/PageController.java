/*
 * Tracks open web pages in a stack with the most recent on top, so an already-open URL is returned
 * to instead of being opened again. openNewPage looks the URL up. A miss starts a WebActivity
 * carrying the URL, and a hit closes every page above the match. Pages enter the stack through
 * addWebPage and leave through removeWebPage or closeAllPage.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrerex.h5framework.interfs.IWebPage;
import com.pelrerex.hrbrid.WebActivity;

import java.util.Stack;

public class PageController {

    private static PageController instance;
    private static final byte[] mLock = new byte[0];
    private Stack<IWebPage> webPageStack;

    /**
     * Double-checked locking on mLock creates one instance on first use.
     */
    public static PageController getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new PageController();
                }
            }
        }
        return instance;
    }

    private PageController() {
        webPageStack = new Stack<>();
    }

    public void addWebPage(IWebPage webPage) {
        webPageStack.add(webPage);
    }

    public void openNewPage(Context context, String url) {
        IWebPage webPage = getHistoryWebPage(url);
        if (null == webPage) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, url);
            context.startActivity(intent);
        } else {
            openHistoryWebPage(webPage);
        }
    }

    public void removeWebPage(IWebPage webPage) {
        if (null != webPage) {
            webPageStack.remove(webPage);
        }
    }

    public void closeAllPage() {
        while (webPageStack.size() > 0) {
            IWebPage page = webPageStack.pop();
            page.closePage();
        }
    }

    private IWebPage getHistoryWebPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Iteration runs from the bottom of the stack, so the oldest page with this URL is
            // returned.
            for (IWebPage page : webPageStack) {
                if (url.equals(page.getUrl())) {
                    return page;
                }
            }
        }
        return null;
    }

    private void openHistoryWebPage(IWebPage target) {
        if (!webPageStack.isEmpty() && null != target) {
            // Pages above the target are closed. The target is popped too, without closePage,
            // which leaves it off the stack. The target must be on the stack, since pop throws
            // once the stack is empty.
            while (true) {
                IWebPage webPage = webPageStack.pop();
                if (webPage == target) {
                    break;
                }
                webPage.closePage();
            }
        }
    }
}
