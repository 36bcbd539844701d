package com.selvavik.hotel.app.photo.events;

/**
 * Posted on the default EventBus by PhotoUploadController when a photo joins the selection.
 */
public class PhotoSelectionAddedEvent {
}
