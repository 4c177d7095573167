/*
 * Declares no members, so it holds no state and has no behaviour.
 */
package it.selsalix.informacittadino.manager;

public class ContactsManager
{
}
