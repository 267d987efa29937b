package ru.torbevo.app.logic

import ru.torbevo.app.data.model.Task
import ru.torbevo.app.data.model.TaskWrite

/**
 * Only title is trimmed; points and category pass through unchanged.
 */
suspend fun createTaskRequest(model: ParentViewModel, childId: Int, title: String, points: Int, category: String): Task =
    model.repo.api.createTask(
        TaskWrite(childId, title.trim(), points = points, category = category)
    )
