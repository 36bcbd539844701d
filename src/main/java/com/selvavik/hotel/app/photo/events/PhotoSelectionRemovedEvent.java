package com.selvavik.hotel.app.photo.events;

/**
 * Posted on the default EventBus by PhotoUploadController when photos leave the selection.
 */
public class PhotoSelectionRemovedEvent {
}
