package com.solsazo.services;

/**
 * Carries the parameters of a list syncing call. Syncing is not offered by this app, so it holds
 * nothing.
 */
public class ParameterHelper
{
}
