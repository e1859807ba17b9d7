package net.interfaces;

/**
 * Marca de las acciones de este ámbito; no declara miembros.
 */
public interface InterfaceGenericaEntidades
{
}
