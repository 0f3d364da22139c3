/*
 * A scene with id and name, with no accessors; only Gson fills it, from the controller's scene
 * list.
 */
package com.torvato.smarthome.bean;

/**
 * 场景
 */
public class Scene {
	private String id;
	private String name;
}
