/*
 * Looks up the ACD channel with a given sequence number by turning the asynchronous channel-list
 * retrieval for the current profile's org into a blocking call: the callback stores the list and
 * counts down a latch that the caller waits on.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.interactor.ACDChannelListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class MEPChannelUtil {

	public static ACDChannel findACDChannelBySequence(long sequence) {
		ACDChannelListInteractorImpl interactor = new ACDChannelListInteractorImpl();
		interactor.init(MyProfileInteractorImpl.getInstance().getOrgId(), null);
		final CountDownLatch latch = new CountDownLatch(1);
		final AtomicReference<List<ACDChannel>> result = new AtomicReference<>();
		interactor.retrieveChannels(new Interactor.Callback<List<ACDChannel>>() {
			@Override
			public void onCompleted(List<ACDChannel> data) {
				result.set(data);
				latch.countDown();
			}

			@Override
			public void onError(int errCode, String errMsg) {
				result.set(new ArrayList<ACDChannel>());
				latch.countDown();
			}
		});

		try {
			// The wait is capped at 500 ms. If neither callback has fired by then, or the wait is
			// interrupted, result is still null and the method returns null, the same as when no
			// channel matches. An error callback stores an empty list, which gives the same
			// outcome.
			latch.await(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		List<ACDChannel> channels = result.get();
		if (null != channels) {
			for (ACDChannel channel: channels) {
				if (channel.getSequence() == sequence) {
					return channel;
				}
			}
		}
		return null;
	}
}
