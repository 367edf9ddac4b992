/*
 * Binder returned by MessageService.onBind; it keeps a reference to that service.
 */
package com.cyraria.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {
	final MessageService service;

	public ServiceBinder(final MessageService messageService) {
		super();
		this.service = messageService;
	}
}
