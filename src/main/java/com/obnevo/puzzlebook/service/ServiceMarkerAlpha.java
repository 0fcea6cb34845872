package com.obnevo.puzzlebook.service;

// Empty placeholder type.
public abstract class ServiceMarkerAlpha {
}
