/*
 * Callbacks a caller gets when a network task starts, completes or fails, each passed the BaseTask
 * and the RequestParam naming the request.
 */
package catalog.io.listener;

import catalog.io.http.BaseTask;
import catalog.utils.Constants;

public interface AppRequest {
	public <T> void onRequestStarted(BaseTask<T> baseTask,
			Constants.RequestParam requestParam);

	public <T> void onRequestCompleted(BaseTask<T> baseTask,
			Constants.RequestParam requestParam);

	public <T> void onRequestFailed(BaseTask<T> baseTask,
			Constants.RequestParam requestParam);
}
