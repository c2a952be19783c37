package cn.nortaro.newsreader.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Used for Sending messages to ResourceService and
 * receiving updates from It
 */
public class ServiceClient {
	
	private ServiceConnection connection;
	
	boolean bound;
	
	private Context context;
	
	private Messenger replyMessenger;
	
	Messenger serviceMessenger;
		
	ArrayList<Message> pendingMessages;
	
	/**
	 * Replies come through a WeakHandler, so the listener is not kept alive by this client.
	 */
	public ServiceClient(Context context, MessageListener listener) {
		this.connection = new BindingConnection(this);
		
		this.context = context;
		
		this.replyMessenger = new Messenger(new WeakHandler(listener));
		
		this.pendingMessages = new ArrayList<Message>();
	}
	
	public void bind(){
		Intent i = new Intent(this.context, ResourceService.class);
		this.context.bindService(i, this.connection,
                Context.BIND_AUTO_CREATE);
		
		// bound is set at once, before the connection exists; sends stay queued until
		// serviceMessenger arrives.
		this.bound = true;
	}
	
	/**
	 * Sends a message without data to the server
	 * @param messageType
	 */
	public void sendCommand(int messageType) {
		this.sendCommand(messageType, null);
	}
	
	/**
	 * Sends a message to the server
	 * @param messageType
	 * @param data
	 */
	public void sendCommand(int messageType, Bundle data) {
		Message message = Message.obtain(null,  messageType);
		
		if(data != null){
			message.setData(data);
		}
		
		message.replyTo = this.replyMessenger;
		
		if (this.bound && this.serviceMessenger != null) {
			try {
				this.serviceMessenger.send(message);
			} catch (RemoteException e) {
				//server is unavailable so just log
				Log.e("ERROR", "Unable to send message to service: " + e.getMessage());
			}
		}else{
			// Held messages are sent in order once the connection comes up.
			this.pendingMessages.add(message);
		}
	}
	
	public void sendMessage(Message message) {
		
		if (this.bound && this.serviceMessenger != null) {
			try {
				this.serviceMessenger.send(message);
			} catch (RemoteException e) {
				//server is unavailable so just log
				Log.e("ERROR", "Unable to send message to service: " + e.getMessage());
			}
		}else{
			this.pendingMessages.add(message);
		}
	}
	
	public void unbind(){
		if(this.bound){
			//send deregister client
			this.sendCommand(2);
			
			//unbind
			this.context.unbindService(this.connection);
			
			
			this.bound = false;
		}
	}
}
