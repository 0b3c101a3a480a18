/*
 * Holds one raw notification string; the setter stores it and returns it, with no parsing or
 * checking.
 */
package com.veldatix.emblood.DTO;

public class NotificationMessageDTO {

	String notificationMessage;

	public String getNotificationMessage() {
		return notificationMessage;
	}

	public String setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
		return notificationMessage;
	}
	
}
