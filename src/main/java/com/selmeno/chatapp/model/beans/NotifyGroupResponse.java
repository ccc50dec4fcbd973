/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.selmeno.chatapp.model.beans;

public class NotifyGroupResponse {
}
