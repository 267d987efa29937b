package ru.torbevo.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.logic.AuthViewModel
import ru.torbevo.app.ui.components.PrimaryButton
import ru.torbevo.app.ui.theme.danger
import ru.torbevo.app.ui.theme.muted

/**
 * Parent sign-in with login and password, with links to registration and to the child's sign-in.
 */
@Composable
fun LoginScreen(
    vm: AuthViewModel,
    onLoginSuccess: () -> Unit,
    onGoRegister: () -> Unit,
    onGoKidLogin: () -> Unit,
) {
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    AuthForm("Вход для родителей", "Совёнок поможет семье договориться") {
        AuthField(username, "Логин")
        AuthField(password, "Пароль", KeyboardType.Password)
        AuthError(vm)
        PrimaryButton(
            text = if (vm.busy) "Входим…" else "Войти",
            enabled = !vm.busy && username.value.isNotBlank() && password.value.isNotEmpty(),
            onClick = SignInClick(Role.PARENT, vm, username, password, onLoginSuccess),
        )
        TextButton(onClick = onGoRegister, modifier = Modifier.fillMaxWidth()) { Text("Создать аккаунт") }
        TextButton(onClick = onGoKidLogin, modifier = Modifier.fillMaxWidth()) { Text("Я ребёнок — войти по коду семьи") }
    }
}

/**
 * Parent registration; on success the view model signs in at once and onRegistered runs.
 */
@Composable
fun RegisterScreen(
    vm: AuthViewModel,
    onRegistered: () -> Unit,
    onBackToLogin: () -> Unit,
) {
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    AuthForm("Регистрация", "Аккаунт родителя") {
        AuthField(username, "Логин")
        AuthField(password, "Пароль", KeyboardType.Password)
        AuthField(firstName, "Имя")
        AuthField(lastName, "Фамилия")
        AuthField(email, "Email", KeyboardType.Email)
        AuthError(vm)
        PrimaryButton(
            text = if (vm.busy) "Создаём…" else "Зарегистрироваться",
            enabled = !vm.busy && username.value.isNotBlank() && password.value.isNotEmpty(),
            onClick = RegisterClick(vm, username, password, firstName, lastName, email, onRegistered),
        )
        TextButton(onClick = onBackToLogin, modifier = Modifier.fillMaxWidth()) { Text("Уже есть аккаунт — войти") }
    }
}

/**
 * Child sign-in with the family code and the PIN that the parent set.
 */
@Composable
fun KidLoginScreen(
    vm: AuthViewModel,
    onKidLogin: () -> Unit,
    onBackToLogin: () -> Unit,
) {
    val familyCode = remember { mutableStateOf("") }
    val pin = remember { mutableStateOf("") }
    AuthForm("Вход для ребёнка", "Код семьи и PIN даст родитель") {
        AuthField(familyCode, "Код семьи")
        AuthField(pin, "PIN", KeyboardType.NumberPassword)
        AuthError(vm)
        PrimaryButton(
            text = if (vm.busy) "Входим…" else "Войти",
            enabled = !vm.busy && familyCode.value.isNotBlank() && pin.value.isNotBlank(),
            onClick = SignInClick(Role.KID, vm, familyCode, pin, onKidLogin),
        )
        TextButton(onClick = onBackToLogin, modifier = Modifier.fillMaxWidth()) { Text("Я родитель") }
    }
}

/** Title, subtitle and the form below, in one scrolling column. */
@Composable
private fun AuthForm(title: String, subtitle: String, content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Spacer(Modifier.height(40.dp))
        Text(title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.ExtraBold)
        Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = muted)
        Spacer(Modifier.height(8.dp))
        content()
        Spacer(Modifier.height(40.dp))
    }
}

/** One text field; password and PIN keyboards hide what is typed. */
@Composable
private fun AuthField(state: MutableState<String>, label: String, keyboardType: KeyboardType = KeyboardType.Text) {
    val hidden = keyboardType == KeyboardType.Password || keyboardType == KeyboardType.NumberPassword
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}

/** The view model's last error, in the danger colour, until the next call clears it. */
@Composable
private fun AuthError(vm: AuthViewModel) {
    vm.error?.let { Text(it, color = danger, style = MaterialTheme.typography.bodyMedium) }
}

/**
 * The register button: the five fields in RegisterRequest's order (login, password, first name,
 * last name, email); onClick runs after the automatic login.
 */
internal fun registerClick(
    model: AuthViewModel,
    login: MutableState<String>,
    password: MutableState<String>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    email: MutableState<String>,
    onClick: () -> Unit,
) {
    model.register(
        login.value, password.value, firstName.value,
        lastName.value, email.value,
    ) { onClick() }
}

/**
 * The sign-in button of both login screens: role is the role signing in (Role.KID for the
 * family code + PIN, otherwise login + password), first and second hold the two fields.
 */
internal fun signInClick(
    role: Role,
    model: AuthViewModel,
    first: MutableState<String>,
    second: MutableState<String>,
    onClick: () -> Unit,
) {
    if (role == Role.KID) model.kidLogin(first.value, second.value) { onClick() }
    else model.login(first.value, second.value) { onClick() }
}

class RegisterClick(
    private val model: AuthViewModel,
    private val login: MutableState<String>,
    private val password: MutableState<String>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val email: MutableState<String>,
    private val onClick: () -> Unit
) : Function0<Unit> {

    /** Runs registerClick with the captured fields and callback. */
    override fun invoke() {
        registerClick(model, login, password, firstName, lastName, email, onClick)
    }
}

class SignInClick(
    private val role: Role,
    private val model: AuthViewModel,
    private val first: MutableState<String>,
    private val second: MutableState<String>,
    private val onClick: () -> Unit
) : Function0<Unit> {

    /**
     * Forwards every captured value to signInClick unchanged, in constructor order.
     */
    override fun invoke() {
        signInClick(role, model, first, second, onClick)
    }
}
