/*
 * AppRequest with three empty callbacks, so a subclass need override only the events it handles
 * and others are silently ignored.
 */
package catalog.io.listener;

import catalog.io.http.BaseTask;
import catalog.utils.Constants;

public class RequestListener implements AppRequest{

	@Override
	public <T> void onRequestStarted(BaseTask<T> baseTask,
			Constants.RequestParam requestParam) {

	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> baseTask,
			Constants.RequestParam requestParam) {

	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> baseTask,
			Constants.RequestParam requestParam) {

	}

}
