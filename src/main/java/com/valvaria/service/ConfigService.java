/*
 * Declares no members; every behaviour is inherited from CityMapService.
 */
package com.valvaria.service;

public class ConfigService extends CityMapService {


}
