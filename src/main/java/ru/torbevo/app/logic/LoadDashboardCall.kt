package ru.torbevo.app.logic

import ru.torbevo.app.data.model.KidDashboard

/** kidDashboard(). */
internal suspend fun loadDashboardCall(model: KidViewModel): KidDashboard =
    model.repo.api.kidDashboard()
