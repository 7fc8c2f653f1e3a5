/*
 * Stand-in for the LitePal ORM (not served for this code): receives, on the main thread, the rows
 * that LitePal.findAllAsync read on a worker thread.
 */
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback<T> {

    void onFinish(List<T> list);
}
