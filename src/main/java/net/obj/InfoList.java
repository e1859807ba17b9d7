package net.obj;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lista de filas, cada una con sus campos CAM_.
 */
public class InfoList extends ArrayList<Map<String, String>>
{
}
