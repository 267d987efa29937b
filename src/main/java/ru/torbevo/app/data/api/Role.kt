package ru.torbevo.app.data.api

/** Роль текущего входа (родитель / ребёнок). */
enum class Role { PARENT, KID, NONE }
