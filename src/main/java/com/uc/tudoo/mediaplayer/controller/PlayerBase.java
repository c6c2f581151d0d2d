/*
 * Empty base class; MediaControllerBase extends it but inherits no members.
 */
package com.uc.tudoo.mediaplayer.controller;

public class PlayerBase {
}
