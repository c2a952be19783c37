package cn.nortaro.newsreader.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.ListIterator;

/**
 * Connects a ServiceClient to the service, registers it first and then flushes messages sent
 * before binding.
 */
class BindingConnection implements ServiceConnection {

	final ServiceClient client;

	BindingConnection(ServiceClient client) {
		this.client = client;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// This is called when the connection with the service has been established, giving us the service object we can use to interact with the service.  
		// We are communicating with our service through a Messenger, so here we create a Messenger to interact with the service.
		this.client.bound = true;
		this.client.serviceMessenger = new Messenger(service);

		// register with the service as a client
		this.client.sendCommand(1);

		// Process any pending messages
		ListIterator<Message> iterator = this.client.pendingMessages
				.listIterator();
		while (iterator.hasNext()) {
			this.client.sendMessage(iterator.next());
		}

		// The list is cleared after the loop instead of during it, since sendMessage could add to
		// it while it is being read.
		this.client.pendingMessages.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been unexpectedly disconnected
		this.client.serviceMessenger = null;
	}
}
